// Stands in for the app's own backend (the pelmetec.backend.url host): the trending feed
// api/pelmetec-trending (POST records a watch event, GET ranks the titles by the events recorded)
// and the sports API api/ntv/matches, api/ntv/watch, api/ntv/replays and api/ntv/replay-collection
// over a small in-code fixture list whose kick-off times are relative to the stub's start.
package com.pelmetec.player.stubs

import com.pelmetec.player.data.model.defaultSportsServers
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest

class BackendStub(private val clock: () -> Long = System::currentTimeMillis) : Dispatcher() {
    /** While set, every call answers 503 (for the app's fallbacks). */
    @Volatile var down = false

    private class Event(val body: Map<String, Any?>, val at: Long)

    private val recorded = mutableListOf<Event>()

    /** The trending events accepted so far, oldest first, as the JSON objects the app POSTed. */
    val events: List<Map<String, Any?>> get() = synchronized(recorded) { recorded.map { it.body } }

    fun reset() = synchronized(recorded) { recorded.clear() }

    private class Fixture(
        val id: String, val home: String, val away: String, val category: String,
        val tournament: String, val tournamentName: String, val startMinutes: Long, val lengthMinutes: Long,
    )

    private val base = clock() / 60_000 * 60_000
    private val fixtures = listOf(
        Fixture("1001", "Arsenal", "Chelsea", "football", "premier-league", "Premier League", -30, 115),
        Fixture("1002", "India", "Australia", "cricket", "odi-series", "ODI Series", -120, 480),
        Fixture("1003", "Los Angeles Lakers", "Boston Celtics", "basketball", "nba", "NBA", 180, 150),
        Fixture("1004", "Manchester City", "Liverpool", "football", "premier-league", "Premier League", 1440, 115),
        Fixture("0901", "Real Madrid", "Barcelona", "football", "la-liga", "La Liga", -1440, 115),
        Fixture("0902", "Manchester United", "Tottenham Hotspur", "football", "premier-league", "Premier League", -2880, 115),
        Fixture("0903", "Golden State Warriors", "Denver Nuggets", "basketball", "nba", "NBA", -4320, 150),
    )

    private fun Fixture.start() = base + startMinutes * 60_000
    private fun Fixture.isLive(now: Long) = now >= start() && now < start() + lengthMinutes * 60_000
    private fun Fixture.isOver(now: Long) = now >= start() + lengthMinutes * 60_000

    override fun dispatch(request: RecordedRequest): MockResponse {
        if (down) return jsonResponse(503, mapOf("success" to false, "error" to "Service unavailable"))
        val url = request.requestUrl ?: return jsonResponse(404, mapOf("error" to "Not found"))
        val q = { name: String -> url.queryParameter(name)?.trim().orEmpty() }
        return when ("${request.method} ${url.encodedPath.trimEnd('/')}") {
            "GET /api/pelmetec-trending" -> trending(q("limit").toIntOrNull() ?: 12)
            "POST /api/pelmetec-trending" -> track(request.body.readUtf8())
            "GET /api/ntv/matches" -> matches(q("server"))
            "GET /api/ntv/watch" -> watch(q("server"), q("id"), q("resolve") != "0", "http://${request.getHeader("Host")}")
            "GET /api/ntv/replays" -> jsonResponse(200, mapOf("success" to true, "data" to mapOf("replays" to replays())))
            "GET /api/ntv/replay-collection" -> replayCollection(q("slug"), q("title"))
            else -> jsonResponse(404, mapOf("success" to false, "error" to "Not found"))
        }
    }

    private fun track(text: String): MockResponse {
        val body = StubJson.parseOrNull(text) as? Map<*, *>
            ?: return jsonResponse(400, mapOf("ok" to false, "error" to "Body must be a JSON object"))
        val id = ((body["tmdbId"] ?: body["id"]) as? Number)?.toInt() ?: 0
        val type = (body["mediaType"] ?: body["type"]) as? String
        val problem = when {
            (body["event"] as? String).isNullOrBlank() -> "event is required"
            id <= 0 -> "tmdbId must be a positive number"
            type !in setOf("movie", "tv") -> "mediaType must be movie or tv"
            (body["title"] as? String).isNullOrBlank() -> "title is required"
            else -> null
        }
        if (problem != null) return jsonResponse(400, mapOf("ok" to false, "error" to problem))
        @Suppress("UNCHECKED_CAST")
        synchronized(recorded) { recorded += Event(body as Map<String, Any?>, clock()) }
        return jsonResponse(200, mapOf("ok" to true))
    }

    private fun trending(limit: Int): MockResponse {
        val now = clock()
        val groups = synchronized(recorded) { recorded.toList() }.groupBy {
            "${it.body["mediaType"] ?: it.body["type"]}:${((it.body["tmdbId"] ?: it.body["id"]) as Number).toInt()}"
        }.values
        val ranked = groups.sortedWith(compareByDescending<List<Event>> { it.size }.thenByDescending { it.last().at })
        val results = ranked.take(limit.coerceIn(1, 50)).mapIndexed { index, group ->
            val latest = group.last().body
            val type = (latest["mediaType"] ?: latest["type"]).toString()
            val id = ((latest["tmdbId"] ?: latest["id"]) as Number).toInt()
            val poster = latest["posterPath"] ?: latest["poster_path"]
            val backdrop = latest["backdropPath"] ?: latest["backdrop_path"]
            val date = (latest["release_date"] ?: latest["first_air_date"]) as? String
            mapOf(
                "id" to id, "tmdbId" to id, "mediaType" to type, "type" to type,
                "title" to latest["title"], "name" to if (type == "tv") latest["title"] else null,
                "posterPath" to poster, "poster_path" to poster, "backdropPath" to backdrop, "backdrop_path" to backdrop,
                "release_date" to latest["release_date"], "first_air_date" to latest["first_air_date"],
                "score" to group.size.toDouble(),
                "watchCount30d" to group.count { now - it.at <= 30L * 24 * 3600 * 1000 }.toDouble(),
                "rank" to index + 1, "year" to date?.take(4), "rating" to null,
            )
        }
        return jsonResponse(200, mapOf("results" to results))
    }

    private val servers = defaultSportsServers()

    private fun serverList() = servers.map { mapOf("id" to it.id, "name" to it.name, "sublabel" to it.sublabel) }

    private fun matches(server: String): MockResponse {
        if (servers.none { it.id == server }) {
            return jsonResponse(200, mapOf("success" to false, "error" to "Unknown server: $server", "servers" to serverList()))
        }
        val now = clock()
        val upcoming = fixtures.filter { !it.isOver(now) }.sortedBy { it.start() }
        return jsonResponse(
            200,
            mapOf(
                "success" to true, "server" to server, "servers" to serverList(),
                "data" to mapOf("live" to upcoming.filter { it.isLive(now) }.map { item(it, now) }, "all" to upcoming.map { item(it, now) }),
            ),
        )
    }

    private fun watch(server: String, id: String, resolve: Boolean, origin: String): MockResponse {
        val srv = servers.firstOrNull { it.id == server }
            ?: return jsonResponse(200, mapOf("success" to false, "error" to "Unknown server: $server"))
        val fixture = fixtures.firstOrNull { it.id == id }
            ?: return jsonResponse(200, mapOf("success" to false, "error" to "Match not found: $id"))
        val now = clock()
        if (now < fixture.start()) {
            return jsonResponse(200, mapOf("success" to false, "error" to "Stream not available yet", "detail" to "Starts at ${java.time.Instant.ofEpochMilli(fixture.start())}"))
        }
        val embed = "$origin/embed/${srv.id}/${fixture.id}"
        val sources = if (resolve) listOf("HD", "SD").map { mapOf("name" to "${srv.name} $it", "url" to "$embed?quality=${it.lowercase()}") } else emptyList()
        return jsonResponse(
            200,
            mapOf(
                "success" to true, "server" to srv.id, "matchId" to fixture.id,
                "pageTitle" to "${fixture.home} vs ${fixture.away} | ${fixture.tournamentName}",
                "currentEmbedUrl" to (sources.firstOrNull()?.get("url") ?: embed), "sources" to sources,
            ),
        )
    }

    private fun replays(): List<Map<String, Any?>> {
        val now = clock()
        return fixtures.filter { it.isOver(now) }.sortedByDescending { it.start() }.map { item(it, now) }
    }

    private fun replayCollection(slug: String, title: String): MockResponse {
        val now = clock()
        val matches = fixtures.filter { it.isOver(now) && it.tournament == slug.lowercase() }.sortedByDescending { it.start() }
        if (matches.isEmpty()) return jsonResponse(200, mapOf("success" to false, "error" to "Replay collection not found: $slug"))
        return jsonResponse(
            200,
            mapOf(
                "success" to true,
                "data" to mapOf("slug" to matches.first().tournament, "title" to title.ifBlank { matches.first().tournamentName }, "matches" to matches.map { item(it, now) }),
            ),
        )
    }

    private fun item(f: Fixture, now: Long): Map<String, Any?> {
        val over = f.isOver(now)
        return mapOf(
            "id" to f.id, "slug" to "${f.home}-vs-${f.away}".lowercase().replace(Regex("[^a-z0-9]+"), "-"),
            "title" to "${f.home} vs ${f.away}", "category" to f.category,
            "tournament" to f.tournament, "tournamentName" to f.tournamentName, "date" to f.start(),
            "live" to f.isLive(now), "__live" to f.isLive(now), "replay" to over, "kind" to if (over) "replay" else "match",
            "collectionSlug" to if (over) f.tournament else null, "collectionTitle" to if (over) f.tournamentName else null,
            "teams" to mapOf("home" to mapOf("name" to f.home, "badge" to null), "away" to mapOf("name" to f.away, "badge" to null)),
            "sources" to emptyList<Any>(),
        )
    }
}
