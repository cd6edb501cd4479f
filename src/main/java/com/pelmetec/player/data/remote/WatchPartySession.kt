/*
 * Both host flags default to false, so callers need supply only role and name.
 */
package com.pelmetec.player.data.remote

data class WatchPartySession(
    val role: String,
    val name: String,
    val isActualHost: Boolean = false,
    val isTemporaryHost: Boolean = false
)
