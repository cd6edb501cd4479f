package com.pelmetec.player.ui

import com.pelmetec.player.data.model.TmdbMedia

/**
 * The genre id is fixed at "35", and each result's mediaType is overwritten with "movie".
 */
suspend fun PelmeTecViewModel.fetchComedyMovies(): List<TmdbMedia> {
    // Discover movies filtered by a single genre id
    return repository.discoverMovies(
        genres = "35",
    ).results.map { it.copy(mediaType = "movie") }
}
