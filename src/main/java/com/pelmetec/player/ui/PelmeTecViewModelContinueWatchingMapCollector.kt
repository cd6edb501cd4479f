/*
 * Sits between an upstream flow and its collector and turns each list into one entry per title,
 * newest first, before passing it on.
 */
package com.pelmetec.player.ui

import com.pelmetec.player.data.model.WatchProgress
import kotlinx.coroutines.flow.FlowCollector

class PelmeTecViewModelContinueWatchingMapCollector(
    private val collector: FlowCollector<List<WatchProgress>>,
) : FlowCollector<List<WatchProgress>> {
    /**
     * A mediaType other than "tv" gets the movie_ key. When two entries tie on updatedAt,
     * maxByOrNull keeps the one that comes first in the list.
     */
    override suspend fun emit(value: List<WatchProgress>) {
        // Keeps the newest entry per title, newest first: tv5@10, tv5@20, movie5@15 yield tv5@20,
        // movie5@15.
        collector.emit(
            value.groupBy { item ->
                val prefix = if (item.mediaType == "tv") "tv_" else "movie_"
                "$prefix${item.tmdbId}"
            }.mapNotNull { (_, entries) -> entries.maxByOrNull { it.updatedAt } }
                .sortedByDescending { it.updatedAt },
        )
    }
}
