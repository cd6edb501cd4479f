/*
 * Maps a JSON profile object with snake_case keys; only id is non-null, and avatarUrl defaults to
 * null.
 */
package com.pelmetec.player.data.remote

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SupabaseProfile(
    val id: String,
    @Json(name = "primary_name") val primaryName: String?,
    val email: String?,
    val username: String?,
    @Json(name = "avatar_url") val avatarUrl: String? = null
)
