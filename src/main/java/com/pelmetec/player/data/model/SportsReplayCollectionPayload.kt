/*
 * Holds a replay collection: an optional slug and title, plus its list of matches.
 */
package com.pelmetec.player.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SportsReplayCollectionPayload(
    val slug: String? = null,
    val title: String? = null,
    val matches: List<SportsItem> = emptyList()
)
