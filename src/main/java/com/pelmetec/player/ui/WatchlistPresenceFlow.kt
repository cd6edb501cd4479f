package com.pelmetec.player.ui

import com.pelmetec.player.data.model.WatchlistItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 将 WatchlistItem 流映射为是否已收藏：条目 `!= null` 即为已收藏。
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
