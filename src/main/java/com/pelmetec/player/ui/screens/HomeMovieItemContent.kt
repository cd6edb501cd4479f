/*
 * Draws one movie card at an index of a shared item list inside a lazy list. Tapping the card
 * stores that title in selectedMediaForDetails through a remembered HomeSelectMediaClick, which
 * the home screen reads to open its details overlay.
 */
package com.pelmetec.player.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.pelmetec.player.data.model.TmdbMedia

class HomeMovieItemContent(
    private val items: List<Any>,
    private val selectedMediaForDetails: MutableState<TmdbMedia?>
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // Every entry in items must be a TmdbMedia, or this cast throws ClassCastException.
        val item = items[index] as TmdbMedia
        // The click handler is remembered per item and rebuilt only when the item changes
        val onClick = remember(item) { HomeSelectMediaClick(item, selectedMediaForDetails) }

        // MediaCard gets the remembered handler, so its click lambda keeps the same identity while
        // the item stays the same.
        MediaCard(item, onClick)
    }
}
