/*
 * Holds a response with a required success flag plus an optional payload, error and detail, each
 * defaulting to null.
 */
package com.pelmetec.player.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SportsReplaysResponse(
    val success: Boolean,
    val data: SportsReplaysPayload? = null,
    val error: String? = null,
    val detail: String? = null,
)
