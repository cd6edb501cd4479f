/*
 * Sign-up payload: credentials plus options, which default to null.
 */
package com.pelmetec.player.data.remote

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SupabaseSignUpRequest(
  val email: String,
  val password: String,
  val options: SupabaseSignUpOptions? = null,
)
