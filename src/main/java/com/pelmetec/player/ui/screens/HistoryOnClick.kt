/*
 * Resumes a watch-history entry: movies play by tmdbId, and anything else plays its saved season
 * and episode.
 */
package com.pelmetec.player.ui.screens

import com.pelmetec.player.data.model.WatchHistory

internal class HistoryOnClick(
    private val history: WatchHistory,
    private val stableOnWatchMovie: (Int) -> Unit,
    private val stableOnWatchTv: (Int, Int, Int) -> Unit
) : () -> Unit {
    override fun invoke() {
        // A missing season or episode falls back to 1.
        if (history.mediaType == "movie") stableOnWatchMovie(history.tmdbId)
        else stableOnWatchTv(history.tmdbId, history.season ?: 1, history.episode ?: 1)
    }
}
