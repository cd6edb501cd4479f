/*
 * A title's credits and their cast. cast is null when the response omits it, and profile_path maps
 * to profilePath.
 */
package com.pelmetec.player.data.model

import com.squareup.moshi.Json

data class TmdbCredits(
    val cast: List<TmdbCast>?
)

data class TmdbCast(
    val id: Int,
    val name: String,
    val character: String?,
    @Json(name = "profile_path") val profilePath: String?
)
