/*
 * A callback object that, when invoked, writes its fixed platform name into the caller's Compose
 * state holder.
 */
package com.pelmetec.player.ui.screens

import androidx.compose.runtime.MutableState

/** Replaces a capturing `{ selectedPlatform = platformName }`. */
internal class HomePlatformSelectClick(
    private val platformName: String,
    private val selectedPlatform: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        selectedPlatform.value = platformName
    }
}
