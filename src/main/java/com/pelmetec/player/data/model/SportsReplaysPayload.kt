/*
 * Holds the replay list, which defaults to empty when the key is absent.
 */
package com.pelmetec.player.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SportsReplaysPayload(
    val replays: List<SportsItem> = emptyList(),
)
