package com.pelmetec.player.ui

import com.pelmetec.player.data.model.TmdbMedia

/** TMDB trending titles of all types for the day */
internal suspend fun PelmeTecViewModel.loadTrendingAll(): List<TmdbMedia> {
    // The arguments are TMDB's media type and time window; only results is kept.
    return repository.getTrending("all", "day").results
}
