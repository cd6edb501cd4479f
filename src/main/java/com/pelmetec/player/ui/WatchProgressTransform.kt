/*
 * Forwards every value of the repository's progress flow for one user, title, season and episode
 * into this collector.
 */
package com.pelmetec.player.ui

import com.pelmetec.player.data.model.WatchProgress
import com.pelmetec.player.data.repository.PelmeTecRepository
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

internal suspend fun FlowCollector<WatchProgress?>.emitWatchProgress(
    repository: PelmeTecRepository,
    userId: String,
    mediaType: String,
    tmdbId: Int,
    season: Int,
    episode: Int
) {
    // emitAll collects the repository flow in the caller's coroutine and suspends until that flow
    // completes or fails.
    emitAll(
        repository.getProgressFlow(
            userId = userId,
            mediaType = mediaType,
            tmdbId = tmdbId,
            season = season,
            episode = episode
        )
    )
}
