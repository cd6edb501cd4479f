/*
 * A TMDB genre: its numeric id and its display name.
 */
package com.pelmetec.player.data.model

data class TmdbGenre(
    val id: Int,
    val name: String
)
