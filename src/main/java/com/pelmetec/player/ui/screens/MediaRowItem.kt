/*
 * Lays out one row of media cards across the full width, each with an equal share. A tapped card
 * clears focus and is then written into a shared state holder, so the caller can show its details.
 */
package com.pelmetec.player.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.unit.dp

import com.pelmetec.player.data.model.TmdbMedia

@Composable
internal fun LazyItemScope.mediaRowItem(
    row: List<TmdbMedia>,
    focusManager: FocusManager,
    selectedMediaForDetails: MutableState<TmdbMedia?>,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.Top
    ) {
        // The click lambda is keyed on media, so it is reused across recompositions until that
        // item changes.
        row.forEach { media ->
            val onClick = remember(media) {
                {
                    focusManager.clearFocus(force = true)
                    selectedMediaForDetails.value = media
                }
            }
            // Each card gets weight 1f, so the width left after the 16dp gaps is split evenly.
            Box(Modifier.weight(1f)) {
                SearchMediaCard(media, onClick)
            }
        }
        
        // With fewer than two cards, fill the remaining space
        if (row.size < 2) {
            // With one card, the card and spacer each weigh 1, so the card keeps half the width.
            // An empty row is all spacer.
            Spacer(Modifier.weight(1f))
        }
    }
}
