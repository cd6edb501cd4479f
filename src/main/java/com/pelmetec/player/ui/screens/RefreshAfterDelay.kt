/*
 * Calls refreshData, waits 1200 ms, then sets the shared refreshing flag back to false.
 */
package com.pelmetec.player.ui.screens

import androidx.compose.runtime.MutableState
import com.pelmetec.player.ui.PelmeTecViewModel
import kotlinx.coroutines.delay

internal suspend fun refreshAfterDelay(viewModel: PelmeTecViewModel, isRefreshing: MutableState<Boolean>) {
    viewModel.refreshData()
    delay(1200)
    isRefreshing.value = false
}
