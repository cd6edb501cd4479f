/*
 * Declares the suspend HTTP endpoints the app calls for movie and TV data, built by Retrofit.
 * Relative paths such as "movie/popular" resolve against the Retrofit base URL. Most list
 * endpoints return the same TmdbTrendingResponse shape and take a page number defaulting to 1,
 * while detail calls return their own typed models. Two methods instead take a full URL, so they
 * reach a separate backend for trending data and tracking events regardless of the base URL.
 */
package com.pelmetec.player.data.remote

import com.pelmetec.player.data.model.CandleTrackerEventRequest
import com.pelmetec.player.data.model.CandleTrendingResponse
import com.pelmetec.player.data.model.TmdbMovieDetail
import com.pelmetec.player.data.model.TmdbSearchResponse
import com.pelmetec.player.data.model.TmdbSeasonDetail
import com.pelmetec.player.data.model.TmdbTrendingResponse
import com.pelmetec.player.data.model.TmdbTvDetail

import okhttp3.ResponseBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface TmdbApiService {

    @GET("search/multi")
    suspend fun searchMulti(
        @retrofit2.http.Query("query") query: String,
        @retrofit2.http.Query("page") page: Int = 1,
        @retrofit2.http.Query("include_adult") includeAdult: Boolean = false,
    ): TmdbSearchResponse

    /**
     * type and window fill the path, so calling with all defaults requests
     * trending/all/week?page=1.
     */
    @GET("trending/{type}/{window}")
    suspend fun getTrending(
        @retrofit2.http.Path("type") type: String = "all",
        @retrofit2.http.Path("window") window: String = "week",
        @retrofit2.http.Query("page") page: Int = 1,
    ): TmdbTrendingResponse

    @GET
    suspend fun getCandleTrending(
        @retrofit2.http.Url url: String = "https://player-backend.example/api/trending",
    ): CandleTrendingResponse

    /**
     * The event is serialized as the request body, and the raw ResponseBody comes back unparsed,
     * so the caller must close it.
     */
    @POST
    suspend fun sendCandleTrackerEvent(
        @retrofit2.http.Url url: String = "https://player-backend.example/api/track",
        @Body event: CandleTrackerEventRequest,
    ): ResponseBody

    @GET("movie/popular")
    suspend fun getPopularMovies(
        @retrofit2.http.Query("page") page: Int = 1,
    ): TmdbTrendingResponse

    @GET("movie/top_rated")
    suspend fun getTopRatedMovies(
        @retrofit2.http.Query("page") page: Int = 1,
    ): TmdbTrendingResponse

    @GET("tv/popular")
    suspend fun getPopularTv(
        @retrofit2.http.Query("page") page: Int = 1,
    ): TmdbTrendingResponse

    @GET("tv/airing_today")
    suspend fun getTvAiringToday(
        @retrofit2.http.Query("page") page: Int = 1,
    ): TmdbTrendingResponse

    @GET("tv/top_rated")
    suspend fun getTopRatedTv(
        @retrofit2.http.Query("page") page: Int = 1,
    ): TmdbTrendingResponse

    /**
     * append_to_response asks the server to fold credits, similar and recommendations into this
     * response, so one request returns them alongside the movie.
     */
    @GET("movie/{id}")
    suspend fun getMovieDetails(
        @retrofit2.http.Path("id") id: Int,
        @retrofit2.http.Query("append_to_response") appendToResponse: String = "credits,similar,recommendations",
    ): TmdbMovieDetail

    @GET("tv/{id}")
    suspend fun getTvDetails(
        @retrofit2.http.Path("id") id: Int,
        @retrofit2.http.Query("append_to_response") appendToResponse: String = "credits,similar,recommendations",
    ): TmdbTvDetail

    @GET("tv/{id}/season/{season_number}")
    suspend fun getSeasonDetails(
        @retrofit2.http.Path("id") id: Int,
        @retrofit2.http.Path("season_number") seasonNumber: Int,
    ): TmdbSeasonDetail

    /**
     * Retrofit omits any query parameter whose value is null, so the nullable filters apply only
     * when given. For example, genres="28" alone sends with_genres=28 along with
     * sort_by=popularity.desc and page=1.
     */
    @GET("discover/movie")
    suspend fun discoverMovies(
        @retrofit2.http.Query("with_networks") networks: String? = null,
        @retrofit2.http.Query("with_genres") genres: String? = null,
        @retrofit2.http.Query("sort_by") sortBy: String = "popularity.desc",
        @retrofit2.http.Query("page") page: Int = 1,
        @retrofit2.http.Query("with_original_language") originalLanguage: String? = null,
        @retrofit2.http.Query("with_origin_country") originCountry: String? = null,
    ): TmdbTrendingResponse

    @GET("discover/tv")
    suspend fun discoverTv(
        @retrofit2.http.Query("with_networks") networks: String? = null,
        @retrofit2.http.Query("with_genres") genres: String? = null,
        @retrofit2.http.Query("sort_by") sortBy: String = "popularity.desc",
        @retrofit2.http.Query("page") page: Int = 1,
    ): TmdbTrendingResponse
}
