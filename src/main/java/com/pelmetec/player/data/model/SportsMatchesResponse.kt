/*
 * Holds the outcome of a sports match request: a success flag, server choices, an optional payload
 * and error text.
 */
package com.pelmetec.player.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SportsMatchesResponse(
    val success: Boolean,
    val server: String? = null,
    val servers: List<SportsServer> = emptyList(),
    val data: SportsMatchesPayload? = null,
    val error: String? = null,
    val detail: String? = null
)
