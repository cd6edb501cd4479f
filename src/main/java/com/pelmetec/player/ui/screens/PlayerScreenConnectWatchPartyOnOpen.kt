/*
 * Marks the watch party link as open: connected, no longer connecting, and showing the status
 * Live.
 */
package com.pelmetec.player.ui.screens

import androidx.compose.runtime.MutableState

internal class PlayerScreenConnectWatchPartyOnOpen(
    private val watchPartyConnected: MutableState<Boolean>,
    private val watchPartyConnecting: MutableState<Boolean>,
    private val watchPartyStatus: MutableState<String>,
) {
    suspend operator fun invoke() {
        watchPartyConnected.setWatchPartyConnected(true)
        watchPartyConnecting.setWatchPartyConnecting(false)
        // Unlike the hello handler, this leaves the role, room id and room details unchanged.
        watchPartyStatus.setWatchPartyStatus("Live")
    }
}
