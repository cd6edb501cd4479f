/*
 * Fills the sci-fi row state through loadDiscoveryRow, passing unshuffled fallback movie titles
 * and a genre-filtered movie fetch.
 */
package com.pelmetec.player.ui

internal suspend fun PelmeTecViewModel.loadSciFiDiscovery() = loadDiscoveryRow(_sciFiState, fallbackMovieTitles()) {
    repository.discoverMovies(genres = "878").results.map { it.copy(mediaType = "movie") }
}
