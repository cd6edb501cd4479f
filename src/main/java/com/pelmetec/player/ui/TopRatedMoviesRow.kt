/*
 * Loads the top-rated movies row by handing loadDiscoveryRow its state, the movie fallback titles,
 * and fetchTopRatedMovies.
 */
package com.pelmetec.player.ui

suspend fun PelmeTecViewModel.loadTopRatedMoviesRow() {
    loadDiscoveryRow(
        state = _topRatedMoviesState,
        fallbackTitles = fallbackMovieTitles(),
        fetcher = { fetchTopRatedMovies() },
    )
}
