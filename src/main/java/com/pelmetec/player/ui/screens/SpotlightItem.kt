/*
 * Plain value holder for one spotlight entry; only posterPath may be null.
 */
package com.pelmetec.player.ui.screens

data class SpotlightItem(
    val title: String,
    val description: String,
    val mediaType: String,
    val rating: String,
    val year: String,
    val backdropPath: String,
    val posterPath: String?,
    val tmdbId: Int,
)
