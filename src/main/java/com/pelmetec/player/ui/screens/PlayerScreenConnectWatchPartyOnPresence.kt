/*
 * Copies a presence update, the viewer count and whether the host is present, into the matching
 * screen state.
 */
package com.pelmetec.player.ui.screens

import androidx.compose.runtime.MutableState

internal class PlayerScreenConnectWatchPartyOnPresence(
    private val viewerCount: Int,
    private val hostPresent: Boolean,
    private val watchPartyViewerCount: MutableState<Int>,
    private val watchPartyHostPresent: MutableState<Boolean>,
) {
    suspend operator fun invoke() {
        watchPartyViewerCount.setWatchPartyViewerCount(viewerCount)
        // Both values are stored as received, with no range check on the count.
        watchPartyHostPresent.setWatchPartyHostPresent(hostPresent)
    }
}
