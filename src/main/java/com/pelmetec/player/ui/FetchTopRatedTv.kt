/*
 * Fetches top-rated TV from the repository and sets mediaType to "tv" on each result.
 */
package com.pelmetec.player.ui

import com.pelmetec.player.data.model.TmdbMedia

suspend fun PelmeTecViewModel.fetchTopRatedTv(): List<TmdbMedia> {
    return repository.getTopRatedTv().results.map { it.copy(mediaType = "tv") }
}
