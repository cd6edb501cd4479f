/*
 * Holds a signed-in session: access and refresh tokens, the expiry as a number, and the user, read
 * from snake_case JSON keys.
 */
package com.pelmetec.player.data.remote

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SupabaseAuthSession(
    @Json(name = "access_token") val accessToken: String,
    @Json(name = "refresh_token") val refreshToken: String,
    @Json(name = "expires_at") val expiresAt: Long,
    val user: SupabaseUser
)
