// Stands in for no server itself: starts the stand-ins of this folder on 127.0.0.1 (random ports),
// once per class loader, and points the app at them through the system properties it reads
// (pelmetec.tmdb.url, pelmetec.backend.url, pelmetec.supabase.url, pelmetec.party.url,
// pelmetec.update.url). Call
// StubServers.start() before the app's RetrofitClient, SupabaseClient or WatchPartyClient is first
// used: they read the properties once. Also holds the JSON helpers the stubs share.
package com.pelmetec.player.stubs

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import java.net.InetAddress
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer

object StubServers {
    val tmdb = TmdbStub()
    val backend = BackendStub()
    val supabase = SupabaseStub()
    val party = WatchPartyStub()
    val update = UpdateStub()

    private val servers = mutableListOf<MockWebServer>()

    @Synchronized
    fun start() {
        if (servers.isNotEmpty()) return
        System.setProperty("pelmetec.tmdb.url", serve(tmdb) + "3/")
        System.setProperty("pelmetec.backend.url", serve(backend))
        System.setProperty("pelmetec.supabase.url", serve(supabase))
        System.setProperty("pelmetec.party.url", serve(party) + "api/watch-party")
        update.server.start(InetAddress.getByName("127.0.0.1"), 0)
        servers += update.server
        System.setProperty("pelmetec.update.url", update.manifestUrl)
    }

    /** Clears what the stubs recorded (events, users, rooms) and brings switched-off stubs back up. */
    fun reset() {
        tmdb.down = false
        backend.down = false
        supabase.down = false
        backend.reset()
        supabase.reset()
        party.reset()
        update.publishedVersionCode = 2
        update.publishedVersionName = "2.0"
    }

    /** Shuts the servers down, e.g. at the end of a main() run (their threads keep the JVM alive). */
    @Synchronized
    fun stop() {
        servers.forEach { it.shutdown() }
        servers.clear()
    }

    private fun serve(dispatcher: Dispatcher): String {
        val server = MockWebServer()
        server.dispatcher = dispatcher
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        servers += server
        return "http://127.0.0.1:${server.port}/"
    }
}

/** JSON for the stubs as plain maps, lists, strings, numbers and booleans. */
internal object StubJson {
    private val adapter: JsonAdapter<Any> = Moshi.Builder().build().adapter(Any::class.java).serializeNulls()

    fun parseOrNull(text: String): Any? = try {
        wholeNumbers(adapter.fromJson(text))
    } catch (e: Exception) {
        null
    }

    fun write(value: Any?): String = adapter.toJson(wholeNumbers(value))

    /** Moshi reads every JSON number as a Double; whole ones (ids, counts) become Longs, in and out. */
    private fun wholeNumbers(value: Any?): Any? = when (value) {
        is Map<*, *> -> value.entries.associate { (k, v) -> k.toString() to wholeNumbers(v) }
        is List<*> -> value.map(::wholeNumbers)
        is Double -> if (value % 1.0 == 0.0 && kotlin.math.abs(value) < 1e15) value.toLong() else value
        else -> value
    }
}

internal fun jsonResponse(code: Int, body: Any?): MockResponse = MockResponse()
    .setResponseCode(code)
    .setHeader("Content-Type", "application/json; charset=utf-8")
    .setBody(StubJson.write(body))
