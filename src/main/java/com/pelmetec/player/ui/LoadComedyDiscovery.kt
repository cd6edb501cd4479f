/*
 * Fills the comedy row state through loadDiscoveryRow, passing unshuffled fallback movie titles
 * and a genre-filtered movie fetch.
 */
package com.pelmetec.player.ui

internal suspend fun PelmeTecViewModel.loadComedyDiscovery() = loadDiscoveryRow(_comedyState, fallbackMovieTitles()) {
    repository.discoverMovies(genres = "35").results.map { it.copy(mediaType = "movie") }
}
