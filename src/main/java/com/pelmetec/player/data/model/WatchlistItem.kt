/*
 * Carries one watchlist entry with the time it was added, for Moshi JSON conversion; only
 * backdropPath has a default, which is null.
 */
package com.pelmetec.player.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class WatchlistItem(
    val id: String,
    val userId: String,
    val tmdbId: Int,
    val mediaType: String,
    val title: String,
    val posterPath: String?,
    val backdropPath: String? = null,
    val addedAt: Long
)
