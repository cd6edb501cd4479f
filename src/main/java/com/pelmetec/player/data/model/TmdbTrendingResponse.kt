/*
 * Trending list wrapper; its JSON must hold a non-null "results" array.
 */
package com.pelmetec.player.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TmdbTrendingResponse(
    val results: List<TmdbMedia>
)
