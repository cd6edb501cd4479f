/*
 * Carries the watch result: a required success flag, optional text fields, and a list of sources
 * that defaults to empty.
 */
package com.pelmetec.player.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SportsWatchResponse(
    val success: Boolean,
    val server: String? = null,
    val matchId: String? = null,
    val pageTitle: String? = null,
    val currentEmbedUrl: String? = null,
    val sources: List<SportsSource> = emptyList(),
    val error: String? = null,
    val detail: String? = null,
)
