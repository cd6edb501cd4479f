/*
 * Wraps a replay collection request's result: a success flag, optional payload and error strings.
 */
package com.pelmetec.player.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SportsReplayCollectionResponse(
    val success: Boolean,
    val data: SportsReplayCollectionPayload? = null,
    val error: String? = null,
    val detail: String? = null
)
