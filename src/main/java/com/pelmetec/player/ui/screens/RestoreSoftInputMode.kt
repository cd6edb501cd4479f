/*
 * When the effect is disposed, sets the window's soft input mode back to the saved value; a null
 * saved value leaves the window unchanged.
 */
package com.pelmetec.player.ui.screens

import android.view.Window

import androidx.compose.runtime.DisposableEffectResult

internal class RestoreSoftInputMode(
    private val previousSoftInputMode: Int?,
    private val window: Window,
) : DisposableEffectResult {
    override fun dispose() {
        previousSoftInputMode?.let { previous -> window.setSoftInputMode(previous) }
    }
}
