/*
 * Fills in a missing title, poster or backdrop on a watchlist item from movie or TV details and
 * re-adds the item only when a field changed. Failures remove the key from repairedItems.
 */
package com.pelmetec.player.ui

import com.pelmetec.player.data.model.WatchlistItem

internal suspend fun PelmeTecViewModel.repairWatchlistMetadata(
    item: WatchlistItem,
    needsTitle: Boolean,
    needsPoster: Boolean,
    needsBackdrop: Boolean,
    key: String
) {
    try {
        val isMovie = item.mediaType == "movie"
        // Typed nullable so a null fetched title can be held here; it becomes an empty string in
        // the copy.
        var title: String? = item.title
        var posterPath = item.posterPath
        var backdropPath = item.backdropPath
        
        if (isMovie) {
            val details = repository.getMovieDetails(item.tmdbId)
            if (needsTitle) title = details.title
            if (needsPoster) posterPath = details.posterPath
            if (needsBackdrop) backdropPath = details.backdropPath
        } else {
            val details = repository.getTvDetails(item.tmdbId)
            if (needsTitle) title = details.name
            if (needsPoster) posterPath = details.posterPath
            if (needsBackdrop) backdropPath = details.backdropPath
        }

        // A null fetched title against a stored non-empty title counts as a change, so the saved
        // item ends up with an empty title.
        if (title != item.title || posterPath != item.posterPath || backdropPath != item.backdropPath) {
            val updatedItem = item.copy(
                title = title ?: "",
                posterPath = posterPath,
                backdropPath = backdropPath
            )
            // The repaired copy goes through addWatchlistItem with the same item identity as the
            // original.
            repository.addWatchlistItem(updatedItem)
        }
    } catch (e: Exception) {
        // Allow another repair attempt later
        repairedItems.remove(key)
    }
}
