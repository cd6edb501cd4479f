/*
 * Holds the optional home and away teams, both null by default.
 */
package com.pelmetec.player.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SportsTeams(
    val home: SportsTeam? = null,
    val away: SportsTeam? = null,
)
