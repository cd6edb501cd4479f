package com.pelmetec.player.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/** Full season detail including per-episode metadata. */
@JsonClass(generateAdapter = true)
data class TmdbSeasonDetail(
    val id: Int,
    @Json(name = "season_number") val seasonNumber: Int,
    val episodes: List<TmdbEpisode>
)
