package com.pelmetec.player.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

private val PelmeTecColorScheme = darkColorScheme(
    primary = candleOrange,
    onPrimary = Color.Black,
    secondary = candleOrange,
    onSecondary = Color.Black,
    background = backgroundDark,
    onBackground = Color.White,
    surface = backgroundDark,
    onSurface = Color.White,
    surfaceVariant = surfaceDark,
    onSurfaceVariant = TextGray,
    surfaceContainerHigh = surfaceDark,
)

/** The app's one theme: dark Material 3 with the orange accent. */
@Composable
fun PelmeTecTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = PelmeTecColorScheme, content = content)
}
