/*
 * Renders one continue-watching entry, chosen by index from a fixed list. Its click handler comes
 * from watchProgressAction, which receives both the movie and TV callbacks. Its delete handler is
 * a HomeWatchProgressDelete bound to the view model.
 */
package com.pelmetec.player.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.pelmetec.player.data.model.TmdbMedia
import com.pelmetec.player.data.model.WatchProgress
import com.pelmetec.player.ui.PelmeTecViewModel

/**
 * Item content of the home screen's continue-watching row: draws the
 * [ContinueWatchingCard] for the entry at the given index.
 */
class ContinueWatchingItemContent(
    private val items: List<WatchProgress>,
    private val onWatchMovie: (WatchProgress) -> Unit,
    private val onWatchTv: (TmdbMedia, Int?, Int?) -> Unit,
    private val viewModel: PelmeTecViewModel,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        val progress = items[index]
        // Keying remember on progress keeps the same handler objects across recompositions while
        // the entry stays equal, and builds new ones when it changes.
        ContinueWatchingCard(
            progress = progress,
            onClick = remember(progress) { watchProgressAction(progress, onWatchMovie, onWatchTv) },
            onDelete = remember(progress) { HomeWatchProgressDelete(viewModel, progress) },
        )
    }
}
