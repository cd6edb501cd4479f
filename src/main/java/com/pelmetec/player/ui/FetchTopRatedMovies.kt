/*
 * Top-rated movies relabelled "movie"; repository exceptions propagate to the caller.
 */
package com.pelmetec.player.ui

import com.pelmetec.player.data.model.TmdbMedia

internal suspend fun PelmeTecViewModel.fetchTopRatedMovies(): List<TmdbMedia> =
    repository.getTopRatedMovies().results.map { it.copy(mediaType = "movie") }
