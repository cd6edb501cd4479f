package com.pelmetec.player.ui

import java.util.concurrent.CancellationException

internal suspend fun PelmeTecViewModel.runLibraryWrite(block: suspend () -> Unit) {
    try {
        block()
    } catch (ce: CancellationException) {
        throw ce
    } catch (e: Exception) {
        // 写入失败时忽略
    }
}
