/*
 * Click callback for a home media card. Calling it stores its media in the shared selection state,
 * so whatever reads that state recomposes and opens details.
 */
package com.pelmetec.player.ui.screens

import androidx.compose.runtime.MutableState

import com.pelmetec.player.data.model.TmdbMedia

/** Replaces capturing `{ selectedMediaForDetails = media }`. */
internal class HomeSelectMediaClick(
    private val media: TmdbMedia,
    private val selectedMediaForDetails: MutableState<TmdbMedia?>,
) : () -> Unit {
    /**
     * Writing the state value opens details for this media by recomposing whatever reads the
     * selection.
     */
    override fun invoke() {
        selectedMediaForDetails.value = media
    }
}
