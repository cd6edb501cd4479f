/*
 * A callback object that, whenever invoked, writes its one captured media item into the shared
 * details-selection state.
 */
package com.pelmetec.player.ui.screens

import androidx.compose.runtime.MutableState

import com.pelmetec.player.data.model.TmdbMedia

/** Replaces capturing `{ selectedMediaForDetails = media }`. */
private class HomeSelectMediaClick3(
    private val media: TmdbMedia,
    private val selectedMediaForDetails: MutableState<TmdbMedia?>,
) : () -> Unit {
    override fun invoke() {
        selectedMediaForDetails.value = media
    }
}
