/*
 * Publishes popular shows, each tagged "tv", to the trending state; any failure publishes fallback
 * titles, still as Success.
 */
package com.pelmetec.player.ui

internal suspend fun PelmeTecViewModel.fetchTrendingTv() {
    try {
        val tv = repository.getPopularTv()
        _trendingTvState.value = UiState.Success(tv.results.map { it.copy(mediaType = "tv") })
    } catch (_: Exception) {
        _trendingTvState.value = UiState.Success(fallbackTvTitles())
    }
}
