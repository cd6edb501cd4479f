/*
 * Emits null and ignores the throwable; its shape matches a Flow catch handler for WatchProgress.
 */
package com.pelmetec.player.ui

import com.pelmetec.player.data.model.WatchProgress
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<WatchProgress?>.emitNullOnError(@Suppress("UNUSED_PARAMETER") throwable: Throwable) {
    emit(null)
}
