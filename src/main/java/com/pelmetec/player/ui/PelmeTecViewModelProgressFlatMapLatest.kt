/*
 * Forwards every progress list that the repository emits for one id into the given collector. It
 * stays suspended while that repository flow is active or until its caller is cancelled.
 */
package com.pelmetec.player.ui

import com.pelmetec.player.data.model.WatchProgress
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

class PelmeTecViewModelProgressFlatMapLatest(
    private val model: PelmeTecViewModel,
) {
    suspend operator fun invoke(
        collector: FlowCollector<List<WatchProgress>>,
        value: String,
    ) {
        // Relays each progress list for this id; suspends until the repository flow completes.
        collector.emitAll(model.repository.getAllProgressFlow(value))
    }
}
