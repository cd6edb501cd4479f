/*
 * Refetches movie or TV details for a watch-history entry and replaces only the title or poster
 * the caller asks for. The entry is saved again only when one of those values changed. On any
 * exception the repair key is removed from repairedItems so a later pass can retry.
 */
package com.pelmetec.player.ui

import com.pelmetec.player.data.model.WatchHistory

suspend fun PelmeTecViewModel.repairHistoryMetadata(
    history: WatchHistory,
    needsTitle: Boolean,
    needsPoster: Boolean,
    repairKey: String
) {
    try {
        var title: String? = history.title
        var posterPath = history.posterPath
        // Any mediaType other than "movie" is looked up as TV.
        if (history.mediaType == "movie") {
            val movie = repository.getMovieDetails(history.tmdbId)
            if (needsTitle) title = movie.title
            if (needsPoster) posterPath = movie.posterPath
        } else {
            val tv = repository.getTvDetails(history.tmdbId)
            if (needsTitle) title = tv.name
            if (needsPoster) posterPath = tv.posterPath
        }
        // With needsPoster false and the fetched title equal to the stored one, nothing is
        // written.
        if (title != history.title || posterPath != history.posterPath) {
            repository.addHistoryItem(
                history.copy(
                    title = title.orEmpty(),
                    posterPath = posterPath
                )
            )
        }
    } catch (_: Exception) {
        // Forget the key so the item can be repaired again
        repairedItems.remove(repairKey)
    }
}
