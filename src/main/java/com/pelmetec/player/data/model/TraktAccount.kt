package com.pelmetec.player.data.model

import com.squareup.moshi.JsonClass

/**
 * Authenticated Trakt.tv account.
 */
@JsonClass(generateAdapter = true)
data class TraktAccount(
    val userId: String,
    val traktUsername: String,
    val accessToken: String,
    val refreshToken: String,
    val expiresAt: Long,
    val createdAt: Long,
    val updatedAt: Long,
)
