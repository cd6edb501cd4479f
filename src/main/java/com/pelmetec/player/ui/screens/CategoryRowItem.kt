/*
 * Draws one card of a category row in a lazy list. The item at the given index is cast to
 * TmdbMedia and shown through MediaCard with a remembered click handler. When showRank is set, the
 * card's 1-based rank is drawn over it. Click routing is passed to CategoryRowOnClick, so the
 * constructor's callbacks are carried into that handler.
 */
package com.pelmetec.player.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pelmetec.player.data.model.TmdbMedia

internal class CategoryRowItem(
    private val items: List<Any?>,
    private val detailTrigger: ((TmdbMedia) -> Unit)?,
    private val onWatchMovie: (Int) -> Unit,
    private val onWatchTv: (Int, Int, Int) -> Unit,
    private val showRank: Boolean
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val media = items[index] as TmdbMedia
        // Keyed on the media and all three callbacks, so the handler is rebuilt only when one of
        // them changes, not on every recomposition.
        val onClick = remember(media, detailTrigger, onWatchMovie, onWatchTv) {
            CategoryRowOnClick(detailTrigger, media, onWatchMovie, onWatchTv)
        }
        Box(contentAlignment = Alignment.TopStart) {
            MediaCard(item = media, onClick = onClick)
            if (showRank) {
                // Negative offsets pull the rank a little left of and above the card's bottom-left
                // corner.
                Box(modifier = Modifier.align(Alignment.BottomStart).offset(x = (-4).dp, y = (-10).dp)) {
                    // The rank is 1-based: index 0 shows "1" and index 9 shows "10".
                    Text(
                        text = (index + 1).toString(),
                        style = TextStyle(
                            color = Color.White.copy(alpha = 0.95f),
                            fontSize = 42.sp,
                            fontWeight = FontWeight.Black,
                            shadow = Shadow(
                                color = Color.Black,
                                offset = Offset(2f, 2f),
                                blurRadius = 4f
                            )
                        )
                    )
                }
            }
        }
    }
}
