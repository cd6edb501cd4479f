/*
 * Moshi-generated adapter; both fields default to null, so JSON without a name or badge still
 * parses.
 */
package com.pelmetec.player.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SportsTeam(
    val name: String? = null,
    val badge: String? = null,
)
