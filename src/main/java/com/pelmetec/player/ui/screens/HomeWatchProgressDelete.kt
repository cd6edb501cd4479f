/*
 * A callback object that, when invoked, asks the view model to delete the stored progress entry
 * matching its captured record's id.
 */
package com.pelmetec.player.ui.screens

import com.pelmetec.player.data.model.WatchProgress
import com.pelmetec.player.ui.PelmeTecViewModel

/** Replaces a capturing `{ viewModel.deleteProgress(progress.id) }` in the home screen. */
internal class HomeWatchProgressDelete(
    private val viewModel: PelmeTecViewModel,
    private val progress: WatchProgress,
) : () -> Unit {
    override fun invoke() {
        viewModel.deleteProgress(progress.id)
    }
}
