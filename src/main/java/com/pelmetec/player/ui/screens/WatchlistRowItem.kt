/*
 * Lays out one row of watchlist cards for a lazy list, where each index picks an already-chunked
 * sublist of entries. Each entry is turned into a TmdbMedia and drawn as an equal-weight card
 * whose click handler is built from that media and the shared details state. Empty boxes pad short
 * rows up to the column count.
 */
package com.pelmetec.player.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.pelmetec.player.data.model.TmdbMedia
import com.pelmetec.player.data.model.WatchlistItem

internal class WatchlistRowItem(
    private val items: List<List<WatchlistItem>>,
    private val columnsCount: Int,
    private val selectedMediaForDetails: MutableState<TmdbMedia?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Each sublist should hold at most columnsCount entries; a longer one splits the row among
        // more, narrower cards.
        val rowItems = items[index]
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.Top
        ) {
            rowItems.forEach { item ->
                val media = remember(item) {
                    // The title fills two slots, and fields a watchlist entry lacks are null or
                    // 0.0.
                    TmdbMedia(
                        item.tmdbId,
                        item.title,
                        item.title,
                        null,
                        item.posterPath,
                        item.backdropPath,
                        null,
                        null,
                        item.mediaType,
                        0.0
                    )
                }
                // The handler is remembered per media object, so it survives recomposition.
                val onClickCallback = remember(media) {
                    HomeSelectMediaClick(media, selectedMediaForDetails)
                }

                Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                    MediaCard(
                        item = media,
                        onClick = onClickCallback,
                        modifier = Modifier
                            .fillMaxWidth()
                            .aspectRatio(0.68f)
                    )
                }
            }
            // Fill the unused columns so cards in a short row keep the same width
            val emptySlots = columnsCount - rowItems.size
            // With 3 columns and 1 entry in the last row, two empty weight-1 boxes keep that card
            // at about a third of the row width, while a full row adds none.
            if (emptySlots > 0) {
                repeat(emptySlots) {
                    Box(modifier = Modifier.weight(1f))
                }
            }
        }
    }
}
