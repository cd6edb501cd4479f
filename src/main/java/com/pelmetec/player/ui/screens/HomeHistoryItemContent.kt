/*
 * Renders one watch-history entry of a lazy list: the index picks the element, which is paired
 * with remembered click and delete handlers and passed to HistoryCard.
 */
package com.pelmetec.player.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.pelmetec.player.data.model.WatchHistory
import com.pelmetec.player.ui.PelmeTecViewModel

class HomeHistoryItemContent(
    private val items: List<Any>,
    private val stableOnWatchMovie: (Any?) -> Unit,
    private val stableOnWatchTv: (Any?, Any?, Any?) -> Unit,
    private val viewModel: PelmeTecViewModel
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // Every element of items must be a WatchHistory, or this cast throws ClassCastException.
        val item = items[index] as WatchHistory
        // Both handlers are remembered per item and rebuilt only when the item changes
        val onClick = remember(item) { HistoryOnClick(item, stableOnWatchMovie, stableOnWatchTv) }
        val onDelete = remember(item) { HistoryOnDelete(viewModel, item) }

        HistoryCard(item, onClick, onDelete)
    }
}
