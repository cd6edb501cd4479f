/*
 * Models one TMDB TV show detail as read from JSON by Moshi; only id and name are required, and
 * every other field, including the nested credits and recommendations, may be null.
 */
package com.pelmetec.player.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TmdbTvDetail(
    val id: Int,
    val name: String,
    val overview: String?,
    @Json(name = "poster_path") val posterPath: String?,
    @Json(name = "backdrop_path") val backdropPath: String?,
    @Json(name = "first_air_date") val firstAirDate: String?,
    val genres: List<TmdbGenre>?,
    @Json(name = "number_of_seasons") val numberOfSeasons: Int?,
    @Json(name = "number_of_episodes") val numberOfEpisodes: Int?,
    @Json(name = "vote_average") val voteAverage: Double?,
    val seasons: List<TmdbSeason>?,
    val credits: TmdbCredits?,
    val recommendations: TmdbSearchResponse?,
    val similar: TmdbSearchResponse?
)
