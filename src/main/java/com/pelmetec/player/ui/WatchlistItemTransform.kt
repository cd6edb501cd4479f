/*
 * Forwards every value of the repository's watchlist item flow for one user and title into this
 * collector, suspending until it completes.
 */
package com.pelmetec.player.ui

import com.pelmetec.player.data.model.WatchlistItem
import com.pelmetec.player.data.repository.PelmeTecRepository
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

internal suspend fun FlowCollector<WatchlistItem?>.emitWatchlistItem(
    repository: PelmeTecRepository,
    userId: String,
    mediaType: String,
    tmdbId: Int
) {
    emitAll(repository.getWatchlistItemFlow(userId, mediaType, tmdbId))
}
