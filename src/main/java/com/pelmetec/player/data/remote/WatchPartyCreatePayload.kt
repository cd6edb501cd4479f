/*
 * Carries the media, episode, server, visibility and host name used to create a watch party.
 */
package com.pelmetec.player.data.remote

data class WatchPartyCreatePayload(
    val mediaType: String,
    val tmdbId: Int,
    val season: Int,
    val episode: Int,
    val title: String,
    val server: String,
    val publicRoom: Boolean,
    val hostName: String,
)
