/*
 * Immutable value type; as a data class it compares and hashes by all six fields.
 */
package com.pelmetec.player.data.remote

data class WatchPartyMedia(
    val type: String,
    val id: Int,
    val season: Int,
    val episode: Int,
    val title: String,
    val server: String
)
