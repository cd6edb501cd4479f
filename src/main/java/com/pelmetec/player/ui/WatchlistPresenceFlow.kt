package com.pelmetec.player.ui

import com.pelmetec.player.data.model.WatchlistItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps the WatchlistItem flow to whether the title is on the watch list: an item `!= null`
 * means it is.
 */
internal class WatchlistPresenceFlow(
    private val upstream: Flow<WatchlistItem?>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Each collect starts a new upstream collection; nothing is cached or shared between
        // collectors.
        upstream.collect(WatchlistPresenceCollector(collector))
    }
}
