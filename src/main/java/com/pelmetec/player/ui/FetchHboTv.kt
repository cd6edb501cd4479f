/*
 * Passes "49" to discoverTv and relabels every result's mediaType as "tv".
 */
package com.pelmetec.player.ui

import com.pelmetec.player.data.model.TmdbMedia

suspend fun PelmeTecViewModel.fetchHboTv(): List<TmdbMedia> =
    repository.discoverTv("49").results.map { it.copy(mediaType = "tv") }
