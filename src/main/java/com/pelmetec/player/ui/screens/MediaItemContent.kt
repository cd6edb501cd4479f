package com.pelmetec.player.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.pelmetec.player.data.model.TmdbMedia

/**
 * Item content of a TMDB media row: draws the [MediaCard] for the entry at
 * the given index; clicking it selects the media for the details view.
 */
class MediaItemContent(
    private val items: List<TmdbMedia>,
    private val selectedMediaForDetails: MutableState<TmdbMedia?>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        val item = items[index]
        // Keyed on item, so the same click callback survives recomposition until the entry at this
        // index changes.
        MediaCard(item, remember(item) { HomeSelectMediaClick(item, selectedMediaForDetails) })
    }
}
