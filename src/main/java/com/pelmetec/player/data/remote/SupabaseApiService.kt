/*
 * Describes Supabase auth, RPC and table calls as Retrofit suspend methods. The token calls return
 * a SupabaseTokenResponse, whose bearer token the caller passes to the table methods through their
 * Authorization parameter. Methods without that parameter depend on the client's interceptor to
 * add headers. Fixed defaults for select, on_conflict and Prefer decide which columns come back
 * and how conflicts are merged.
 */
package com.pelmetec.player.data.remote

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

interface SupabaseApiService {
    @POST("auth/v1/signup")
    suspend fun signUp(@Body request: SupabaseSignUpRequest): SupabaseTokenResponse

    /**
     * The grant type is part of the path's query string. Sign-in and refresh therefore hit the
     * same token endpoint and differ only in that parameter and their body.
     */
    @POST("auth/v1/token?grant_type=password")
    suspend fun signIn(@Body request: SupabaseLoginRequest): SupabaseTokenResponse

    @POST("auth/v1/token?grant_type=refresh_token")
    suspend fun refreshToken(@Body request: SupabaseRefreshRequest): SupabaseTokenResponse

    @POST("rest/v1/rpc/check_signup_availability")
    suspend fun checkSignupAvailability(
        @Body request: CheckSignupAvailabilityRequest
    ): CheckSignupAvailabilityResponse

    /**
     * The declared return type is a nullable String, so the converter has to accept a null JSON
     * reply as well as a string.
     */
    @POST("rest/v1/rpc/resolve_login_email")
    suspend fun resolveLoginEmail(
        @Body request: ResolveLoginEmailRequest
    ): String?

    @POST
    suspend fun clientWorkerProxySync(
        @Url url: String,
        @Header("Authorization") bearerToken: String,
        @Header("x-pelmetec-client") clientHeader: String = "web",
        @Body request: RuntimeProxyRequest
    ): RuntimeProxyResponse

    /**
     * userIdFilter is sent verbatim as the user_id query value, so the caller supplies the
     * complete filter expression and not just the id.
     */
    @GET("rest/v1/library_items")
    suspend fun getLibraryItems(
        @Header("Authorization") bearerToken: String,
        @Query("user_id") userIdFilter: String,
        @Query("select") select: String = "bucket,item_key,payload"
    ): List<SupabaseLibraryItem>

    /**
     * The on_conflict columns and merge-duplicates together make this POST update rows that match
     * on user_id, bucket and item_key rather than insert duplicates. return=representation asks
     * for the written rows back.
     */
    @POST("rest/v1/library_items")
    suspend fun upsertLibraryItems(
        @Header("Authorization") bearerToken: String,
        @Query("on_conflict") onConflict: String = "user_id,bucket,item_key",
        @Header("Prefer") prefer: String = "resolution=merge-duplicates,return=representation",
        @Body items: List<SupabaseLibraryItem>
    ): List<Any>

    @GET("rest/v1/profiles")
    suspend fun getProfile(
        @Header("Authorization") bearerToken: String,
        @Query("id") idFilter: String,
        @Query("select") select: String = "id,primary_name,email,username,avatar_url"
    ): List<SupabaseProfile>

    /**
     * This call has the same merge preference as the library upsert but gives no on_conflict
     * columns and no return=representation.
     */
    @POST("rest/v1/profiles")
    suspend fun upsertProfile(
        @Header("Authorization") bearerToken: String,
        @Header("Prefer") prefer: String = "resolution=merge-duplicates",
        @Body profile: SupabaseProfile
    ): List<Any>
}
