/*
 * Builds one shared Supabase client. At object initialization it resolves the base URL and anon
 * key, then configures Moshi and an OkHttp client whose interceptor adds headers to every request.
 * The Retrofit service is created lazily on first access and reused from then on.
 */
package com.pelmetec.player.data.remote

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

object SupabaseClient {
    // Blank values and unreplaced "YOUR_" placeholders count as not configured.
    private fun configuredSecretOrNull(raw: String): String? {
        val value = raw.trim()
        return if (value.isBlank() || value.startsWith("YOUR_")) null else value
    }

    private fun ensureTrailingSlash(url: String): String = if (url.endsWith("/")) url else "$url/"

    val SUPABASE_URL = ensureTrailingSlash(configuredSecretOrNull(System.getProperty("pelmetec.supabase.url") ?: "https://project-ref.supabase.example/") ?: "https://example.supabase.co/")
    val SUPABASE_ANON_KEY = configuredSecretOrNull("YOUR_SUPABASE_ANON_KEY")

    /**
     * AnyAdapter is added first and KotlinJsonAdapterFactory is added last, so the reflective
     * factory is asked only for types that nothing earlier handles.
     */
    val moshi: Moshi = Moshi.Builder()
        .add(AnyAdapter)
        .addLast(KotlinJsonAdapterFactory())
        .build()

    private val authAndHeaderInterceptor = Interceptor { chain ->
        val originalRequest = chain.request()
        val requestBuilder = originalRequest.newBuilder()

        // The check is a substring match on the host. A host such as example.supabase.co gets the
        // Supabase headers, and any other host gets only Content-Type.
        val isSupabase = originalRequest.url.host.contains("supabase.co")
        if (isSupabase) {
            SUPABASE_ANON_KEY?.let { anonKey ->
                requestBuilder.header("apikey", anonKey)
            }
            requestBuilder.header("Content-Type", "application/json")
            // A per-call Authorization header, such as a user's bearer token, is kept. The anon
            // key is used as the bearer only when no header was set and a key is configured.
            if (originalRequest.header("Authorization") == null && SUPABASE_ANON_KEY != null) {
                requestBuilder.header("Authorization", "Bearer $SUPABASE_ANON_KEY")
            }
        } else {
            requestBuilder.header("Content-Type", "application/json")
        }

        chain.proceed(requestBuilder.build())
    }

    private val okHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .addInterceptor(authAndHeaderInterceptor)
        .addInterceptor(
            HttpLoggingInterceptor().apply {
                level = HttpLoggingInterceptor.Level.NONE
            }
        )
        .build()

    /**
     * The service is built on first access. The Moshi converter reads JSON leniently.
     */
    val apiService: SupabaseApiService by lazy {
        val retrofit = Retrofit.Builder()
            .baseUrl(SUPABASE_URL)
            .client(okHttpClient)
            .addConverterFactory(MoshiConverterFactory.create(moshi).asLenient())
            .build()

        retrofit.create(SupabaseApiService::class.java)
    }
}
