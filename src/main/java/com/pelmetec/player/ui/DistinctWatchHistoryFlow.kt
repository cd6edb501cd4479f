/*
 * Wraps an upstream flow of watch-history lists so that every list passes through
 * DistinctWatchHistoryCollector before it reaches the caller's collector.
 */
package com.pelmetec.player.ui

import com.pelmetec.player.data.model.WatchHistory
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DistinctWatchHistoryFlow(
    private val upstream: Flow<List<WatchHistory>>
) : Flow<List<WatchHistory>> {
    override suspend fun collect(collector: FlowCollector<List<WatchHistory>>) {
        // Each collect call starts its own upstream collection.
        upstream.collect(
            DistinctWatchHistoryCollector(collector)
        )
    }
}
