/*
 * Runs a library write and swallows any failure except coroutine cancellation, so a failed write
 * never reaches the caller.
 */
package com.pelmetec.player.ui

import java.util.concurrent.CancellationException

internal suspend fun PelmeTecViewModel.runLibraryWrite(block: suspend () -> Unit) {
    try {
        block()
    } catch (ce: CancellationException) {
        // Cancellation is rethrown so the surrounding coroutine still stops.
        throw ce
    } catch (e: Exception) {
        // A failed write is ignored
    }
}
