/*
 * A callback object that, on each invocation, stores one fixed related media item as the current
 * details selection.
 */
package com.pelmetec.player.ui.screens

import androidx.compose.runtime.MutableState

import com.pelmetec.player.data.model.TmdbMedia

/** Replaces capturing `{ selectedMediaForDetails = relatedItem }`. */
internal class HomeRelatedSelectMediaClick(
    private val relatedItem: TmdbMedia,
    private val selectedMediaForDetails: MutableState<TmdbMedia?>,
) : () -> Unit {
    override fun invoke() {
        // Composables that read this state see the new item when they next recompose.
        selectedMediaForDetails.value = relatedItem
    }
}
