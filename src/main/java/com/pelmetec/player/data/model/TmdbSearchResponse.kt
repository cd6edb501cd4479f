package com.pelmetec.player.data.model

import com.squareup.moshi.JsonClass

/**
 * TMDB API response models.
 *
 * Unknown keys are skipped by the generated adapters.
 */

@JsonClass(generateAdapter = true)
data class TmdbSearchResponse(
    val results: List<TmdbMedia>
)
