/*
 * A Compose effect result that, when the effect leaves composition or restarts, shuts down the
 * watch party client it holds.
 */
package com.pelmetec.player.ui.screens

import androidx.compose.runtime.DisposableEffectResult

import com.pelmetec.player.data.remote.WatchPartyClient

/** Replaces the capturing `DisposableEffect { onDispose { homeWatchParty.shutdown() } }`. */
class HomeWatchPartyDisposable(
    private val homeWatchParty: WatchPartyClient,
) : DisposableEffectResult {
    override fun dispose() {
        homeWatchParty.shutdown()
    }
}
