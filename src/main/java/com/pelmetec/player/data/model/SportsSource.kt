package com.pelmetec.player.data.model

/** One playable stream of a sports event. */
data class SportsSource(
    val name: String? = null,
    val url: String? = null
)
