/*
 * Publishes popular movies, each tagged "movie", to the trending state; any failure publishes
 * fallback titles, still as Success.
 */
package com.pelmetec.player.ui

internal suspend fun PelmeTecViewModel.fetchTrendingMovies() {
    try {
        val movies = repository.getPopularMovies()
        _trendingMoviesState.value = UiState.Success(movies.results.map { it.copy(mediaType = "movie") })
    } catch (_: Exception) {
        _trendingMoviesState.value = UiState.Success(fallbackMovieTitles())
    }
}
