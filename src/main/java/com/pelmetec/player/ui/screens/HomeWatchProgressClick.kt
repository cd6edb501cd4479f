/*
 * A callback object that resumes a saved progress entry, picking the movie or TV handler from the
 * entry's media type.
 */
package com.pelmetec.player.ui.screens

import com.pelmetec.player.data.model.WatchProgress

/** Replaces a capturing `{ onWatchMovie(...) / onWatchTv(...) }` in the home screen. */
private class HomeWatchProgressClick(
    private val progress: WatchProgress,
    private val stableOnWatchMovie: (Int) -> Unit,
    private val stableOnWatchTv: (Int, Int, Int) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // Any value other than exactly "movie" takes the TV branch.
        if (progress.mediaType == "movie") {
            stableOnWatchMovie(progress.tmdbId)
        } else {
            stableOnWatchTv(progress.tmdbId, progress.season, progress.episode)
        }
    }
}
