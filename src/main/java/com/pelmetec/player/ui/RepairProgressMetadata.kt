/*
 * Fills in a missing title, poster or backdrop on a saved watch-progress entry. It fetches movie
 * or TV details from the repository, copies over only the flagged fields, and saves the copy only
 * when a value actually changed. Any exception drops the key from repairedItems.
 */
package com.pelmetec.player.ui

import com.pelmetec.player.data.model.WatchProgress

internal suspend fun PelmeTecViewModel.repairProgressMetadata(
    progress: WatchProgress,
    needsTitle: Boolean,
    needsPoster: Boolean,
    needsBackdrop: Boolean,
    key: String
) {
    try {
        // Any mediaType other than exactly "movie" goes to the TV lookup, including a null or
        // differently cased value.
        val isMovie = progress.mediaType == "movie"
        var title = progress.title
        var posterPath = progress.posterPath
        var backdropPath = progress.backdropPath
        
        if (isMovie) {
            val details = repository.getMovieDetails(progress.tmdbId)
            // Unflagged fields keep their stored values even if the fetched details differ.
            if (needsTitle) title = details.title
            if (needsPoster) posterPath = details.posterPath
            if (needsBackdrop) backdropPath = details.backdropPath
        } else {
            val details = repository.getTvDetails(progress.tmdbId)
            if (needsTitle) title = details.name
            if (needsPoster) posterPath = details.posterPath
            if (needsBackdrop) backdropPath = details.backdropPath
        }

        // Skips the write when nothing changed, for example when a needed poster is fetched but
        // comes back equal to the stored one.
        if (title != progress.title || posterPath != progress.posterPath || backdropPath != progress.backdropPath) {
            val updatedProgress = progress.copy(
                title = title,
                posterPath = posterPath,
                backdropPath = backdropPath
            )
            repository.saveProgress(updatedProgress)
        }
    } catch (e: Exception) {
        // Allow another repair attempt later
        repairedItems.remove(key)
    }
}
