/*
 * Records one viewing of a title by a user, with optional poster, season and episode; id defaults
 * to 0.
 */
package com.pelmetec.player.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class WatchHistory(
    val id: Int = 0,
    val userId: String,
    val tmdbId: Int,
    val mediaType: String,
    val title: String,
    val posterPath: String?,
    val season: Int?,
    val episode: Int?,
    val watchedAt: Long
)
