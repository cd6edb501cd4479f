/*
 * Handles a watch party failure by clearing the busy and connecting flags and showing the given
 * message as the status text.
 */
package com.pelmetec.player.ui.screens

import androidx.compose.runtime.MutableState

internal class PlayerScreenConnectWatchPartyOnError(
    private val message: String,
    private val watchPartyBusy: MutableState<Boolean>,
    private val watchPartyConnecting: MutableState<Boolean>,
    private val watchPartyStatus: MutableState<String>,
) {
    suspend operator fun invoke() {
        watchPartyBusy.setWatchPartyBusy(false)
        watchPartyConnecting.setWatchPartyConnecting(false)
        // A blank message falls back to a fixed generic error text.
        watchPartyStatus.setWatchPartyStatus(message.ifBlank { "Watch party error" })
    }
}
