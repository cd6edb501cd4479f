/*
 * Draws the card for one lazy-list index, with a click handler built from that item and the shared
 * details state.
 */
package com.pelmetec.player.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.pelmetec.player.data.model.TmdbMedia

private class MediaCardItem(
    private val items: List<TmdbMedia>,
    private val selectedMediaForDetails: MutableState<TmdbMedia?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // The handler is remembered per item, so recomposition reuses it until the item changes.
        val onClickCallback = remember(item) { HomeSelectMediaClick(item, selectedMediaForDetails) }
        MediaCard(item = item, onClick = onClickCallback)
    }
}
