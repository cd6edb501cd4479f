package com.pelmetec.player.ui

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

class PelmeTecViewModelFlatMapLatest3(
    private val model: PelmeTecViewModel,
) {
    suspend operator fun invoke(
        collector: FlowCollector<List<WatchlistEntry>>,
        value: String,
    ) {
        // Relays each watchlist for this id until the repository flow completes.
        collector.emitAll(model.repository.getWatchlistFlow(value))
    }
}
