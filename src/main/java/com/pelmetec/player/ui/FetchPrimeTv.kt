/*
 * Returns TV discovery results for one network id, each item's mediaType set to "tv".
 */
package com.pelmetec.player.ui

import com.pelmetec.player.data.model.TmdbMedia

internal suspend fun PelmeTecViewModel.fetchPrimeTv(): List<TmdbMedia> =
    repository.discoverTv(networks = "1024").results.map { it.copy(mediaType = "tv") }
