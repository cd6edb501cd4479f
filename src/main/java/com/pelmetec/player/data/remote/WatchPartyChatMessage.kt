/*
 * Holds one watch party chat message, with its creation time as a Long.
 */
package com.pelmetec.player.data.remote

data class WatchPartyChatMessage(
    val id: String,
    val name: String,
    val text: String,
    val role: String,
    val isSystem: Boolean,
    val createdAt: Long,
)
