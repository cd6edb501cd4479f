/*
 * Every field but id has a default, so list entries missing any key still parse. The getters below
 * merge the movie and series field pairs (title/name, releaseDate/firstAirDate) into single
 * values, so the UI never has to check which kind it holds.
 */
package com.pelmetec.player.data.model

import com.squareup.moshi.Json

/**
 * A movie or TV title as TMDB lists it. Movies carry title and releaseDate, series carry name and
 * firstAirDate; mediaType is only set by multi-type lists (trending, search).
 */
data class TmdbMedia(
    val id: Int,
    val title: String? = null,
    val name: String? = null,
    val overview: String? = null,
    @Json(name = "poster_path") val posterPath: String? = null,
    @Json(name = "backdrop_path") val backdropPath: String? = null,
    @Json(name = "release_date") val releaseDate: String? = null,
    @Json(name = "first_air_date") val firstAirDate: String? = null,
    @Json(name = "media_type") val mediaType: String? = null,
    @Json(name = "vote_average") val voteAverage: Double? = null,
    val popularity: Double? = null,
    @Json(name = "genre_ids") val genreIds: List<Int>? = null,
    val rating: Double? = null
) {
    /** "movie" or "tv"; without a mediaType, a title with a name and no movie title is a series. */
    val formattedMediaType: String
        get() = mediaType ?: if (title == null && name != null) "tv" else "movie"

    /**
     * Blank counts as missing: a title of "" with a name of "X" gives "X", and both null or blank
     * gives "Untitled".
     */
    val displayTitle: String
        get() = title?.takeIf { it.isNotBlank() } ?: name?.takeIf { it.isNotBlank() } ?: "Untitled"

    /**
     * Always the same string as displayTitle.
     */
    val formattedTitle: String
        get() = displayTitle

    /** The first four characters of the release (or first air) date, e.g. "2021". */
    val releaseYear: String?
        get() = (releaseDate?.takeIf { it.isNotBlank() } ?: firstAirDate)?.takeIf { it.length >= 4 }?.take(4)
}
