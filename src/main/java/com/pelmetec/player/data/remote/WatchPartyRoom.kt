/*
 * Immutable room snapshot; only id is required, and every other field defaults to empty, false,
 * zero or null.
 */
package com.pelmetec.player.data.remote

data class WatchPartyRoom(
    val id: String,
    val hostToken: String = "",
    val url: String = "",
    val media: WatchPartyMedia? = null,
    val publicRoom: Boolean = false,
    val hostName: String = "",
    val viewerCount: Int = 0,
    val hostPresent: Boolean = false,
    val state: WatchPartyPlaybackState? = null,
    val chatMessages: List<WatchPartyChatMessage> = emptyList()
)
