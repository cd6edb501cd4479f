/*
 * Holds live items and, under JSON key "all", every item; each list defaults to empty.
 */
package com.pelmetec.player.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SportsMatchesPayload(
    val live: List<SportsItem> = emptyList(),
    @Json(name = "all") val allItems: List<SportsItem> = emptyList(),
)
