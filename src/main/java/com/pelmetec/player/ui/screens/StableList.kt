package com.pelmetec.player.ui.screens

import androidx.compose.runtime.Immutable

/** Wraps a list so Compose treats it as stable. */
@Immutable
data class StableList<T>(val items: List<T>)
