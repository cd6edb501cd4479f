/*
 * Single-field Moshi type whose loginInput property is written as the JSON key login_input.
 */
package com.pelmetec.player.data.remote

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ResolveLoginEmailRequest(
    @Json(name = "login_input") val loginInput: String
)
