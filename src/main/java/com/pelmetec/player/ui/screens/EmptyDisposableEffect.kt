/*
 * Effect result whose dispose does nothing, for effects that need no cleanup.
 */
package com.pelmetec.player.ui.screens

import androidx.compose.runtime.DisposableEffectResult

internal class EmptyDisposableEffect : DisposableEffectResult {
    override fun dispose() = Unit
}
