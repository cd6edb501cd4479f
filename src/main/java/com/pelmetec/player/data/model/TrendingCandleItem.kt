package com.pelmetec.player.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/** Trending item; poster and backdrop paths are accepted in both camelCase and snake_case. */
@JsonClass(generateAdapter = true)
data class TrendingCandleItem(
    val id: Int?,
    val tmdbId: Int?,
    @Json(name = "mediaType") val mediaType: String?,
    @Json(name = "type") val type: String? = null,
    val title: String?,
    @Json(name = "posterPath") val posterPath: String?,
    @Json(name = "poster_path") val posterPathSnake: String? = null,
    @Json(name = "backdropPath") val backdropPath: String?,
    @Json(name = "backdrop_path") val backdropPathSnake: String? = null,
    @Json(name = "release_date") val releaseDate: String? = null,
    @Json(name = "first_air_date") val firstAirDate: String? = null,
    val score: Double?,
    val watchCount30d: Double? = null,
    val rank: Int?,
    val year: String?,
    val rating: Double?,
    val name: String? = null
)
