/*
 * Fills the action row state through loadDiscoveryRow, passing shuffled fallback movie titles and
 * a genre-filtered movie fetch.
 */
package com.pelmetec.player.ui

internal suspend fun PelmeTecViewModel.loadActionDiscovery() = loadDiscoveryRow(_actionState, fallbackMovieTitles().shuffled()) {
    repository.discoverMovies(genres = "28").results.map { it.copy(mediaType = "movie") }
}
