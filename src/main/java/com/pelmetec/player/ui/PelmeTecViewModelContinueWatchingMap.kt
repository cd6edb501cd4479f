/*
 * Wraps a flow of watch-progress lists so that every list it emits is reduced by
 * PelmeTecViewModelContinueWatchingMapCollector before it reaches the downstream collector.
 */
package com.pelmetec.player.ui

import com.pelmetec.player.data.model.WatchProgress
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PelmeTecViewModelContinueWatchingMap(
    private val flow: Flow<List<WatchProgress>>,
) : Flow<List<WatchProgress>> {
    /**
     * Each collect re-collects upstream and deduplicates every emitted list on its own.
     */
    override suspend fun collect(collector: FlowCollector<List<WatchProgress>>) {
        flow.collect(
            PelmeTecViewModelContinueWatchingMapCollector(collector),
        )
    }
}
