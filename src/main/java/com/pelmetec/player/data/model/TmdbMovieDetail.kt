/*
 * Full detail of one movie. id and title are required; the nested credits and the two title lists
 * reuse TmdbCredits and TmdbSearchResponse and may be null.
 */
package com.pelmetec.player.data.model

import com.squareup.moshi.Json

data class TmdbMovieDetail(
    val id: Int,
    val title: String,
    val overview: String?,
    @Json(name = "poster_path") val posterPath: String?,
    @Json(name = "backdrop_path") val backdropPath: String?,
    @Json(name = "release_date") val releaseDate: String?,
    val runtime: Int?,
    val genres: List<TmdbGenre>?,
    @Json(name = "vote_average") val voteAverage: Double?,
    val credits: TmdbCredits?,
    val recommendations: TmdbSearchResponse?,
    val similar: TmdbSearchResponse?
)
