/*
 * Loads the Indian movies row by handing loadDiscoveryRow its state, the movie fallback titles,
 * and fetchIndianMovies.
 */
package com.pelmetec.player.ui

suspend fun PelmeTecViewModel.loadIndianMoviesRow() {
    loadDiscoveryRow(
        state = _indianMoviesState,
        fallbackTitles = fallbackMovieTitles(),
        fetcher = { fetchIndianMovies() },
    )
}
