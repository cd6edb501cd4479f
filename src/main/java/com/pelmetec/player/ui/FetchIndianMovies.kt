/*
 * Discovers movies whose origin country is "IN" and sets mediaType to "movie" on each result.
 */
package com.pelmetec.player.ui

import com.pelmetec.player.data.model.TmdbMedia

suspend fun PelmeTecViewModel.fetchIndianMovies(): List<TmdbMedia> {
    return repository.discoverMovies(originCountry = "IN").results.map { it.copy(mediaType = "movie") }
}
