/*
 * Effect result that shuts down the given watch-party client when the effect is disposed.
 */
package com.pelmetec.player.ui.screens

import androidx.compose.runtime.DisposableEffectResult

import com.pelmetec.player.data.remote.WatchPartyClient

internal class WatchPartyDisposer(
    private val watchPartyClient: WatchPartyClient,
) : DisposableEffectResult {
    override fun dispose() {
        watchPartyClient.shutdown()
    }
}
