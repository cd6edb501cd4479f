/*
 * Packs a media item's id, type, title, artwork paths and dates into a tracking request and sends
 * it through sportsApi, swallowing any exception.
 */
package com.pelmetec.player.data.repository

import com.pelmetec.player.data.model.CandleTrackerEventRequest
import com.pelmetec.player.data.model.TmdbMedia
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Fire-and-forget: sends a tracking event for the given media; failures are ignored. */
suspend fun PelmeTecRepository.trackCandleEvent(event: String, media: TmdbMedia) {
    // Runs on the IO dispatcher, and the caller still suspends until the send completes, so only
    // errors are hidden, not the wait.
    withContext(Dispatchers.IO) {
        try {
            val request = CandleTrackerEventRequest(
                event,
                media.id,
                media.formattedMediaType,
                media.displayTitle,
                media.posterPath,
                media.backdropPath,
                releaseDate = media.releaseDate,
                firstAirDate = media.firstAirDate
            )
            sportsApi.sendCandleTrendingEvent(request)
        } catch (e: Exception) {
            Unit
        }
    }
}
