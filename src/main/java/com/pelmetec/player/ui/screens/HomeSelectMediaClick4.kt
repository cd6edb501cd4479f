/*
 * A callback object that selects its fixed media item for details by assigning it to the given
 * state holder.
 */
package com.pelmetec.player.ui.screens

import androidx.compose.runtime.MutableState

import com.pelmetec.player.data.model.TmdbMedia

/** Replaces capturing `{ selectedMediaForDetails = media }`. */
private class HomeSelectMediaClick4(
    private val media: TmdbMedia,
    private val selectedMediaForDetails: MutableState<TmdbMedia?>,
) : () -> Unit {
    override fun invoke() {
        selectedMediaForDetails.value = media
    }
}
