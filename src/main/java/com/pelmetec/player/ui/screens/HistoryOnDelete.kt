/*
 * Delete callback for one history row: the view model removes the entry matched by its tmdbId
 * together with its mediaType.
 */
package com.pelmetec.player.ui.screens

import com.pelmetec.player.data.model.WatchHistory
import com.pelmetec.player.ui.PelmeTecViewModel

internal class HistoryOnDelete(
    private val viewModel: PelmeTecViewModel,
    private val history: WatchHistory
) : () -> Unit {
    override fun invoke() {
        viewModel.deleteHistoryItem(history.tmdbId, history.mediaType)
    }
}
