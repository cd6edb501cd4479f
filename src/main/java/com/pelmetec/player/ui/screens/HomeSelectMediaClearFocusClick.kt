/*
 * A callback object that first clears focus through the given focus manager, then records its
 * media item as the selected details item.
 */
package com.pelmetec.player.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager

import com.pelmetec.player.data.model.TmdbMedia

/** Replaces capturing `{ focusManager.clearFocus(); selectedMediaForDetails = media }`. */
private class HomeSelectMediaClearFocusClick(
    private val focusManager: FocusManager,
    private val media: TmdbMedia,
    private val selectedMediaForDetails: MutableState<TmdbMedia?>,
) : () -> Unit {
    override fun invoke() {
        // Focus is released before the selection changes, so the state write sees no focused
        // element.
        focusManager.clearFocus()
        selectedMediaForDetails.value = media
    }
}
