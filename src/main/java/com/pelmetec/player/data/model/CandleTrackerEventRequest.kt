package com.pelmetec.player.data.model

import com.squareup.moshi.JsonClass

/**
 * A trending event for one title. The paths and ids are sent under both spellings; the second
 * spelling defaults to the first.
 */
@JsonClass(generateAdapter = true)
data class CandleTrackerEventRequest(
    val event: String,
    val tmdbId: Int,
    val mediaType: String,
    val title: String,
    val posterPath: String?,
    val backdropPath: String?,
    val type: String = mediaType,
    val id: Int = tmdbId,
    val posterPathSnake: String? = posterPath,
    val backdropPathSnake: String? = backdropPath,
    val releaseDate: String? = null,
    val firstAirDate: String? = null,
)
