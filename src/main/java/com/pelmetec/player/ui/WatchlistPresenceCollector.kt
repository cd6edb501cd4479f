/*
 * Adapts a nullable WatchlistItem collector to a Boolean one for downstream.
 */
package com.pelmetec.player.ui

import com.pelmetec.player.data.model.WatchlistItem
import kotlinx.coroutines.flow.FlowCollector

internal class WatchlistPresenceCollector(
    private val downstream: FlowCollector<Boolean>
) : FlowCollector<WatchlistItem?> {
    override suspend fun emit(value: WatchlistItem?) {
        // An item means present; null emits false.
        downstream.emit(value != null)
    }
}
