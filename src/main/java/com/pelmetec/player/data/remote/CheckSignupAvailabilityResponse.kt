package com.pelmetec.player.data.remote

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Result of a signup availability check
 */
@JsonClass(generateAdapter = true)
data class CheckSignupAvailabilityResponse(
    @Json(name = "email_exists")
    val emailExists: Boolean,
    @Json(name = "username_exists")
    val usernameExists: Boolean,
)
