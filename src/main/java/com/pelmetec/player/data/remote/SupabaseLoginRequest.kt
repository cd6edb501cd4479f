/*
 * Email-and-password body for a sign-in request, serialized by a generated Moshi adapter.
 */
package com.pelmetec.player.data.remote

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SupabaseLoginRequest(
  val email: String,
  val password: String,
)
