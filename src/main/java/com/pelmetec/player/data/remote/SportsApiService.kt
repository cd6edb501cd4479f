/*
 * Declares the Retrofit endpoints for sports match listings, stream lookups for a single match,
 * replay lists and collections, and a trending feed. Retrofit builds the implementation, and each
 * suspend method is called from a coroutine. The methods share no state, so they can be called in
 * any order.
 */
package com.pelmetec.player.data.remote

import com.pelmetec.player.data.model.CandleTrackerEventRequest
import com.pelmetec.player.data.model.CandleTrendingResponse
import com.pelmetec.player.data.model.SportsMatchesResponse
import com.pelmetec.player.data.model.SportsReplayCollectionResponse
import com.pelmetec.player.data.model.SportsReplaysResponse
import com.pelmetec.player.data.model.SportsWatchResponse
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface SportsApiService {
    @GET("api/ntv/matches")
    suspend fun getSportsMatches(@Query("server") server: String): SportsMatchesResponse

    /**
     * With resolve left at its default of 1, the request is sent as ...&resolve=1, together with
     * the server and match id.
     */
    @GET("api/ntv/watch")
    suspend fun getSportsWatch(
        @Query("server") server: String,
        @Query("id") matchId: String,
        @Query("resolve") resolve: Int = 1
    ): SportsWatchResponse

    @GET("api/ntv/replay-collection")
    suspend fun getSportsReplayCollection(
        @Query("slug") slug: String,
        @Query("title") title: String
    ): SportsReplayCollectionResponse

    @GET("api/ntv/replays")
    suspend fun getSportsReplays(): SportsReplaysResponse

    /**
     * The same path is read with GET and written with POST. When no limit is passed, the request
     * sends limit=12.
     */
    @GET("api/pelmetec-trending")
    suspend fun getCandleTrending(@Query("limit") limit: Int = 12): CandleTrendingResponse

    /**
     * The reply comes back as a raw ResponseBody and is not converted to a model, so the caller
     * decides whether to read it.
     */
    @POST("api/pelmetec-trending")
    suspend fun sendCandleTrendingEvent(@Body event: CandleTrackerEventRequest): ResponseBody
}
