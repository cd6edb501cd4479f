/*
 * Wraps sign-up data so that it serializes nested under a data key.
 */
package com.pelmetec.player.data.remote

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SupabaseSignUpOptions(
  val `data`: SupabaseSignUpData,
)
