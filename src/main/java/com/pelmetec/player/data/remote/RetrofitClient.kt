/*
 * Builds two Retrofit services that share the same Moshi instance but have separate OkHttp
 * clients. Base URLs and the key are read once, when the object first initializes. Each service is
 * created lazily on first use. Only the TMDB client carries the key interceptor, so backend
 * requests never get an api_key parameter.
 */
package com.pelmetec.player.data.remote

import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * Shared Retrofit services for TMDB and the app backend, on the same Moshi as SupabaseClient.
 * Base URLs and the TMDB key come from the system properties pelmetec.tmdb.url, pelmetec.backend.url
 * and pelmetec.tmdb.key; the key is left unset unless that property is given.
 */
object RetrofitClient {
    /**
     * Retrofit rejects a base URL without a trailing slash; a base ending in "/3" becomes "/3/",
     * and one already ending in "/" is left as is.
     */
    private fun ensureTrailingSlash(url: String): String = if (url.endsWith("/")) url else "$url/"

    /**
     * Read when the object initializes, so setting the property later has no effect on an already
     * built service.
     */
    val TMDB_URL = ensureTrailingSlash(System.getProperty("pelmetec.tmdb.url") ?: "https://api.themoviedb.org/3/")
    val BACKEND_URL = ensureTrailingSlash(System.getProperty("pelmetec.backend.url") ?: "https://player-backend.example/")
    /**
     * A blank property value counts as unset, so the interceptor then sends requests unchanged.
     */
    private val TMDB_API_KEY: String? = System.getProperty("pelmetec.tmdb.key")?.takeIf { it.isNotBlank() }

    /** Adds the api_key query parameter when a key is configured. */
    private val tmdbKeyInterceptor = Interceptor { chain ->
        val request = chain.request()
        // With no key configured, the original request goes out untouched.
        val key = TMDB_API_KEY ?: return@Interceptor chain.proceed(request)
        // Appends api_key to the existing query string, keeping any parameters the service method
        // already set.
        chain.proceed(request.newBuilder().url(request.url.newBuilder().addQueryParameter("api_key", key).build()).build())
    }

    /**
     * Both connect and read time out after 15 seconds; interceptors are added in the order given.
     */
    private fun okHttpClient(vararg interceptors: Interceptor) = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .apply { interceptors.forEach { addInterceptor(it) } }
        .build()

    /**
     * The lenient converter accepts JSON that strict Moshi parsing would reject.
     */
    private fun retrofit(baseUrl: String, client: OkHttpClient): Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client)
        .addConverterFactory(MoshiConverterFactory.create(SupabaseClient.moshi).asLenient())
        .build()

    /**
     * Built on first access; the only service routed through the key interceptor.
     */
    val tmdbApiService: TmdbApiService by lazy {
        retrofit(TMDB_URL, okHttpClient(tmdbKeyInterceptor)).create(TmdbApiService::class.java)
    }

    /**
     * Uses a client with no interceptors against the backend base URL.
     */
    val sportsApiService: SportsApiService by lazy {
        retrofit(BACKEND_URL, okHttpClient()).create(SportsApiService::class.java)
    }
}
