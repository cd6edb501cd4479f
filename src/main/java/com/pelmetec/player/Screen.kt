package com.pelmetec.player

/**
 * Top-level screens, modelled as a small sealed interface.
 */
sealed interface Screen {
    object Home : Screen
    object Login : Screen
    data class Player(
        val mediaType: String,        // "movie" | ""
        val tmdbId: Int,
        val season: Int = 1,
        val episode: Int = 1,
        val watchPartyRoomId: String = ""
    ) : Screen
}
