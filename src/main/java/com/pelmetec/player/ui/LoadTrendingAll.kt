package com.pelmetec.player.ui

import com.pelmetec.player.data.model.TmdbMedia

/** TMDB 全部类型的当日趋势 */
internal suspend fun PelmeTecViewModel.loadTrendingAll(): List<TmdbMedia> {
    // The arguments are TMDB's media type and time window; only results is kept.
    return repository.getTrending("all", "day").results
}
