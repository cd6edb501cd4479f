/*
 * Shows the watch party as dropped and retrying: not connected, connecting again, and showing the
 * status Reconnecting.
 */
package com.pelmetec.player.ui.screens

import androidx.compose.runtime.MutableState

internal class PlayerScreenConnectWatchPartyOnReconnecting(
    private val watchPartyConnected: MutableState<Boolean>,
    private val watchPartyConnecting: MutableState<Boolean>,
    private val watchPartyStatus: MutableState<String>,
) {
    suspend operator fun invoke() {
        watchPartyConnected.setWatchPartyConnected(false)
        watchPartyConnecting.setWatchPartyConnecting(true)
        // The busy flag is left as it was, unlike the error handler, which clears it.
        watchPartyStatus.setWatchPartyStatus("Reconnecting")
    }
}
