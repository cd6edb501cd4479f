/*
 * Token response: access and refresh tokens, mapped from snake_case JSON names, plus the user.
 */
package com.pelmetec.player.data.remote

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SupabaseTokenResponse(
  @Json(name = "access_token") val accessToken: String,
  @Json(name = "refresh_token") val refreshToken: String,
  val user: SupabaseUser,
)
