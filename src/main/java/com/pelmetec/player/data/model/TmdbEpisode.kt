/*
 * One episode of a season as TMDB returns it; @Json maps the snake_case keys to camelCase, and
 * only episode and season numbers and id are required.
 */
package com.pelmetec.player.data.model

import com.squareup.moshi.Json

data class TmdbEpisode(
    val id: Int,
    val name: String?,
    val overview: String?,
    @Json(name = "episode_number") val episodeNumber: Int,
    @Json(name = "season_number") val seasonNumber: Int,
    @Json(name = "still_path") val stillPath: String?,
    @Json(name = "air_date") val airDate: String?
)
