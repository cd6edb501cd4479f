/*
 * Draws one platform-filter chip, chosen by index. Selection is shared through a MutableState
 * holding the selected platform's name. Each chip compares its own string to that state on every
 * composition. A click hands the chip's name and that state to HomePlatformSelectClick, so every
 * chip reading the state can recompose.
 */
package com.pelmetec.player.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pelmetec.player.ui.theme.candleOrange
import com.pelmetec.player.ui.theme.surfaceDark

/** Item content of the platform-filter row: a selectable chip tinted in the platform's brand color. */
class PlatformItemContent(
    private val items: List<String>,
    private val selectedPlatform: MutableState<String>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // The index comes from the lazy row and must fall within items, or the lookup throws.
        val platform = items[index]
        // This is an exact, case-sensitive string match, so if the state holds a name not in
        // items, no chip shows as selected.
        val selected = selectedPlatform.value == platform
        // Brand color per platform; anything else uses the app accent.
        val activeColor = when (platform) {
            "Disney+" -> Color(0xFF00E1F4)
            "Netflix" -> Color(0xFFE50914)
            "AppleTV" -> Color(0xFFE6E8EA)
            "HBO Max" -> Color(0xFF9933FF)
            "Prime Video" -> Color(0xFF00A8E1)
            else -> candleOrange
        }
        // A selected chip gets a 20% tint of its brand color and a full-strength 1dp border, while
        // other chips use surfaceDark with a faint white border. Clipping comes before the
        // background so the fill follows Shape12.
        Box(
            modifier = Modifier
                .clip(Shape12)
                .background(
                    if (selected) activeColor.copy(alpha = 0.2f)
                    else surfaceDark,
                )
                .border(
                    BorderStroke(
                        1.dp,
                        if (selected) activeColor else Color.White.copy(alpha = 0.08f),
                    ),
                    Shape12,
                )
                .clickable(onClick = remember(platform) { HomePlatformSelectClick(platform, selectedPlatform) })
                .padding(horizontal = 16.dp, vertical = 8.dp),
        ) {
            // The text color follows the same selection rule as the border.
            Text(platform, color = if (selected) activeColor else Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        }
    }
}
