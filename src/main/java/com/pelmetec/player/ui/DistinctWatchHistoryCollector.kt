/*
 * Filters each list emitted upstream down to one entry per media type and TMDB id, keeping the
 * original order, and forwards the shorter list downstream.
 */
package com.pelmetec.player.ui

import com.pelmetec.player.data.model.WatchHistory
import kotlinx.coroutines.flow.FlowCollector

class DistinctWatchHistoryCollector(
    private val downstream: FlowCollector<List<WatchHistory>>
) : FlowCollector<List<WatchHistory>> {
    override suspend fun emit(value: List<WatchHistory>) {
        // A new set is made for each emission, so duplicates are removed within one list only,
        // never across lists.
        val seen = HashSet<String>()

        // Keeps only the first entry for each media type and TMDB id
        val deduped = ArrayList<WatchHistory>()
        for (entry in value) {
            val key = entry.mediaType + "_" + entry.tmdbId

            if (seen.add(key)) {
                deduped.add(entry)
            }
        }

        downstream.emit(deduped)
    }
}
