/*
 * Copies a watch-party session's role into shared state and sets the status to Hosting for role
 * "host", otherwise Joined.
 */
package com.pelmetec.player.ui.screens

import androidx.compose.runtime.MutableState

import com.pelmetec.player.data.remote.WatchPartySession

internal suspend fun onRole(
    session: WatchPartySession,
    watchPartyRole: MutableState<String>,
    watchPartyStatus: MutableState<String>,
) {
    watchPartyRole.value = session.role
    watchPartyStatus.value = if (session.role == "host") "Hosting" else "Joined"
}
