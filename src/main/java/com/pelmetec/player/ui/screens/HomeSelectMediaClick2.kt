/*
 * A callback object that, on each invocation, sets the caller-owned state holder to its fixed
 * media item for details.
 */
package com.pelmetec.player.ui.screens

import androidx.compose.runtime.MutableState

import com.pelmetec.player.data.model.TmdbMedia

/** Replaces capturing `{ selectedMediaForDetails = media }`. */
private class HomeSelectMediaClick2(
    private val media: TmdbMedia,
    private val selectedMediaForDetails: MutableState<TmdbMedia?>,
) : () -> Unit {
    override fun invoke() {
        selectedMediaForDetails.value = media
    }
}
