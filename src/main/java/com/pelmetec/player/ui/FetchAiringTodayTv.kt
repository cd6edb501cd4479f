/*
 * Fetches airing-today TV from the repository and sets mediaType to "tv" on each result.
 */
package com.pelmetec.player.ui

import com.pelmetec.player.data.model.TmdbMedia

suspend fun PelmeTecViewModel.fetchAiringTodayTv(): List<TmdbMedia> {
    return repository.getTvAiringToday().results.map { it.copy(mediaType = "tv") }
}
