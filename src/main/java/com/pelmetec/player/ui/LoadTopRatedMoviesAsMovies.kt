package com.pelmetec.player.ui

import com.pelmetec.player.data.model.TmdbMedia

private suspend fun PelmeTecViewModel.loadTopRatedMoviesAsMovies(): List<TmdbMedia> =
    repository.getTopRatedMovies().results.map { it.copy(mediaType = "movie") }
