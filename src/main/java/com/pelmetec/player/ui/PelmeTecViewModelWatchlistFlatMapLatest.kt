/*
 * Forwards the repository's watchlist flow for one id to the given collector. The call stays
 * suspended until that flow completes or the calling coroutine is cancelled.
 */
package com.pelmetec.player.ui

import com.pelmetec.player.data.model.WatchlistItem
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

class PelmeTecViewModelWatchlistFlatMapLatest(
    private val model: PelmeTecViewModel,
) {
    suspend operator fun invoke(
        collector: FlowCollector<List<WatchlistItem>>,
        value: String,
    ) {
        // Relays each watchlist for this id until the repository flow completes.
        collector.emitAll(model.repository.getWatchlistFlow(value))
    }
}
