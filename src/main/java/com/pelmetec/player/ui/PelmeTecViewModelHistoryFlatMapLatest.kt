/*
 * Forwards the repository's watch-history flow for one id to a given collector. The call stays
 * suspended until that flow completes or the calling coroutine is cancelled.
 */
package com.pelmetec.player.ui

import com.pelmetec.player.data.model.WatchHistory
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

class PelmeTecViewModelHistoryFlatMapLatest(
    private val model: PelmeTecViewModel,
) {
    suspend operator fun invoke(
        collector: FlowCollector<List<WatchHistory>>,
        value: String,
    ) {
        // Relays each history list for this id until the repository flow completes.
        collector.emitAll(model.repository.getHistoryFlow(value))
    }
}
