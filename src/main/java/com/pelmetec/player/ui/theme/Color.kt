package com.pelmetec.player.ui.theme

import androidx.compose.ui.graphics.Color

/** The app accent. */
val candleOrange = Color(0xFFFF8A1F)

/** Fill of cards and chips on the near-black background. */
val surfaceDark = Color(0xFF1C1C22)

/** Secondary text; light enough to read on surfaceDark and the background. */
val TextGray = Color(0xFFB3B3BD)

internal val backgroundDark = Color(0xFF0E0E12)
