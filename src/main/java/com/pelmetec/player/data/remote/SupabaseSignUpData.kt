/*
 * Sign-up metadata carrying only the user's name, serialized by a generated Moshi adapter.
 */
package com.pelmetec.player.data.remote

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SupabaseSignUpData(
  val name: String,
)
