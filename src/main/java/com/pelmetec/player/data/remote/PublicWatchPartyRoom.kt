/*
 * Plain value type describing a room: title, link, host, viewer count, optional media, join and
 * schedule flags.
 */
package com.pelmetec.player.data.remote

data class PublicWatchPartyRoom(
    val id: String,
    val title: String,
    val url: String,
    val hostName: String,
    val viewerCount: Int,
    val media: WatchPartyMedia?,
    val canJoin: Boolean,
    val isScheduled: Boolean,
    val scheduledStartAt: Long,
    val isAdminHosted: Boolean
)
