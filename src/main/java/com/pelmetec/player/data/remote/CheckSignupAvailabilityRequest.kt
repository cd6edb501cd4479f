package com.pelmetec.player.data.remote

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Request parameters for checking username/email uniqueness
 */
@JsonClass(generateAdapter = true)
data class CheckSignupAvailabilityRequest(
    @Json(name = "input_email")
    val inputEmail: String,
    @Json(name = "input_username")
    val inputUsername: String,
)
