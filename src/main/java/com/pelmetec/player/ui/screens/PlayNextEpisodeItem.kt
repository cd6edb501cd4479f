/*
 * Shows the list entry at an index as a media card, casting it to TmdbMedia.
 */
package com.pelmetec.player.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.pelmetec.player.data.model.TmdbMedia

@Composable
internal fun LazyItemScope.PlayNextEpisodeItem(
    items: List<Any?>,
    index: Int,
    onPlayNextEpisode: MediaCallback,
) {
    val item = items[index] as TmdbMedia
    // The handler is rebuilt only when the callback or the item changes, not on every
    // recomposition.
    val onClick = remember(onPlayNextEpisode, item) {
        PlayNextEpisodeClick(onPlayNextEpisode, item)
    }
    MediaCard(item, onClick = onClick)
}
