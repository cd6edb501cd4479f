/*
 * Fills the Netflix row state through loadDiscoveryRow, passing fallback TV titles and a
 * network-filtered fetch tagged "tv".
 */
package com.pelmetec.player.ui

internal suspend fun PelmeTecViewModel.loadNetflixDiscovery() = loadDiscoveryRow(_netflixState, fallbackTvTitles()) {
    repository.discoverTv(networks = "213").results.map { it.copy(mediaType = "tv") }
}
