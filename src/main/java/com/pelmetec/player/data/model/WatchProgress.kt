/*
 * Carries a saved playback position with its identifiers and times for Moshi JSON conversion; only
 * title, backdropPath and posterPath may be left out, and they default to null.
 */
package com.pelmetec.player.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class WatchProgress(
    val id: String,
    val userId: String,
    val tmdbId: Int,
    val mediaType: String,
    val season: Int,
    val episode: Int,
    val progressSeconds: Long,
    val durationSeconds: Long,
    val percentage: Double,
    val updatedAt: Long,
    val title: String? = null,
    val backdropPath: String? = null,
    val posterPath: String? = null
)
