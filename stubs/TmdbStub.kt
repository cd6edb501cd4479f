// Stands in for the TMDB v3 API (api.themoviedb.org/3/): the trending, popular, top rated, airing
// today, discover, search/multi, movie/tv detail and season calls of TmdbApiService, answered from
// the catalogue file stubs/tmdb-catalogue.json (read from the test classpath).
package com.pelmetec.player.stubs

import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest

class TmdbStub(catalogue: Map<String, Any?> = loadCatalogue()) : Dispatcher() {
    /** While set, every call answers 503 as an unreachable TMDB would (for the app's fallbacks). */
    @Volatile var down = false

    private val genreNames: Map<Int, String> =
        (catalogue["genres"] as Map<*, *>).entries.associate { (k, v) -> k.toString().toInt() to v.toString() }
    private val networkNames: Map<Int, String> =
        (catalogue["networks"] as Map<*, *>).entries.associate { (k, v) -> k.toString().toInt() to v.toString() }

    @Suppress("UNCHECKED_CAST")
    val titles: List<Map<String, Any?>> = catalogue["titles"] as List<Map<String, Any?>>

    /**
     * No api_key parameter or bearer token is checked, so a call never gets TMDB's 401 for a
     * missing or invalid key.
     */
    override fun dispatch(request: RecordedRequest): MockResponse {
        if (down) return jsonResponse(503, tmdbError(9, "Service offline - try again later."))
        val url = request.requestUrl ?: return notFound()
        if (request.method != "GET") return notFound()
        val path = url.pathSegments.filter { it.isNotEmpty() }.let { if (it.firstOrNull() == "3") it.drop(1) else it }
        val page = url.queryParameter("page")?.toIntOrNull() ?: 1
        if (page !in 1..500) {
            return jsonResponse(400, tmdbError(22, "Invalid page: Pages start at 1 and max at 500. They are expected to be an integer."))
        }
        return when {
            path.size == 3 && path[0] == "trending" -> trending(path[1], path[2], page)
            path == listOf("movie", "popular") -> paged(ofType("movie").sortedByDescending { it.dbl("popularity") }, page)
            path == listOf("movie", "top_rated") -> paged(ofType("movie").sortedByDescending { it.dbl("vote_average") }, page)
            path == listOf("tv", "popular") -> paged(ofType("tv").sortedByDescending { it.dbl("popularity") }, page)
            path == listOf("tv", "top_rated") -> paged(ofType("tv").sortedByDescending { it.dbl("vote_average") }, page)
            // The catalogue has no broadcast schedule: series still running count as airing.
            path == listOf("tv", "airing_today") ->
                paged(ofType("tv").filter { it["status"] == "Returning Series" }.sortedByDescending { it.dbl("popularity") }, page)
            path.size == 2 && path[0] == "discover" && path[1] in setOf("movie", "tv") -> discover(path[1], url.queryParameterMap(), page)
            path == listOf("search", "multi") -> search(url.queryParameter("query").orEmpty(), page)
            path.size == 2 && path[0] in setOf("movie", "tv") -> details(path[0], path[1].toIntOrNull(), url.queryParameter("append_to_response"))
            path.size == 4 && path[0] == "tv" && path[2] == "season" -> season(path[1].toIntOrNull(), path[3].toIntOrNull())
            else -> notFound()
        }
    }

    private fun trending(type: String, window: String, page: Int): MockResponse {
        if (type !in setOf("all", "movie", "tv", "person") || window !in setOf("day", "week")) return notFound()
        val pool = if (type == "all") titles else titles.filter { it["media_type"] == type }
        // "day" favours recent titles: popularity discounted by the title's age in years.
        val thisYear = java.time.LocalDate.now().year
        val score = { t: Map<String, Any?> ->
            if (window == "week") t.dbl("popularity")
            else t.dbl("popularity") / (1.0 + (thisYear - (t.date().take(4).toIntOrNull() ?: thisYear)).coerceAtLeast(0) / 10.0)
        }
        return paged(pool.sortedByDescending(score), page, withMediaType = true)
    }

    /**
     * Only with_genres, with_networks, with_original_language, with_origin_country and sort_by are
     * honoured; TMDB's other discover filters, such as the gte/lte ranges and years, are ignored
     * here and leave the pool unfiltered.
     */
    private fun discover(type: String, query: Map<String, String?>, page: Int): MockResponse {
        var pool = ofType(type)
        query["with_genres"]?.takeIf { it.isNotBlank() }?.let { f -> pool = pool.filter { matchesIds(f, it.ints("genre_ids")) } }
        // TMDB reads with_networks for series only.
        if (type == "tv") query["with_networks"]?.takeIf { it.isNotBlank() }?.let { f -> pool = pool.filter { matchesIds(f, it.ints("networks")) } }
        query["with_original_language"]?.takeIf { it.isNotBlank() }?.let { f -> pool = pool.filter { it["original_language"] == f } }
        query["with_origin_country"]?.takeIf { it.isNotBlank() }?.let { f ->
            pool = pool.filter { t -> f.split('|').any { it in (t["origin_country"] as? List<*>).orEmpty() } }
        }
        val sortBy = query["sort_by"]?.takeIf { it.isNotBlank() } ?: "popularity.desc"
        val field = sortBy.substringBeforeLast('.')
        val comparator: Comparator<Map<String, Any?>> = when (field) {
            "popularity", "vote_average", "vote_count" -> compareBy { it.dbl(field) }
            "release_date", "primary_release_date", "first_air_date" -> compareBy { it.date() }
            "title", "original_title", "name", "original_name" -> compareBy { (it["title"] ?: it["name"]).toString() }
            else -> return jsonResponse(422, tmdbError(47, "The input is not valid."))
        }
        pool = pool.sortedWith(if (sortBy.endsWith(".asc")) comparator else comparator.reversed())
        return paged(pool, page)
    }

    /**
     * Matches only titles that contain every word of the query as a substring; TMDB's search/multi
     * also returns people.
     */
    private fun search(query: String, page: Int): MockResponse {
        val words = query.lowercase().split(Regex("\\s+")).filter { it.isNotEmpty() }
        val hits = if (words.isEmpty()) emptyList() else titles.filter { t ->
            val name = (t["title"] ?: t["name"]).toString().lowercase()
            words.all { it in name }
        }
        return paged(hits.sortedByDescending { it.dbl("popularity") }, page, withMediaType = true)
    }

    private fun details(type: String, id: Int?, append: String?): MockResponse {
        val t = find(type, id) ?: return notFound()
        val body = listItem(t, false).toMutableMap()
        body["genres"] = t.ints("genre_ids").map { mapOf("id" to it, "name" to genreNames[it]) }
        body.remove("genre_ids")
        body["origin_country"] = t["origin_country"]
        body["status"] = t["status"] ?: "Released"
        if (type == "movie") {
            body["runtime"] = t["runtime"]
        } else {
            val seasons = seasonsOf(t)
            // Every network gets origin_country US and no logo, whatever network it is.
            body["networks"] = t.ints("networks").map { mapOf("id" to it, "name" to networkNames[it], "logo_path" to null, "origin_country" to "US") }
            body["number_of_seasons"] = seasons.size
            body["number_of_episodes"] = seasons.sumOf { episodesOf(it).size }
            body["last_air_date"] = seasons.flatMap { episodesOf(it) }.mapNotNull { it["air_date"] as? String }.maxOrNull()
            body["in_production"] = t["status"] == "Returning Series"
            body["seasons"] = seasons.map { s ->
                val n = s.int("season_number")
                mapOf(
                    "id" to seasonId(t.int("id"), n), "name" to "Season $n", "season_number" to n,
                    "episode_count" to episodesOf(s).size, "air_date" to s["air_date"], "overview" to "", "poster_path" to null,
                )
            }
        }
        val parts = append.orEmpty().split(',').map { it.trim() }.toSet()
        if ("credits" in parts) {
            // crew is always empty and cast entries get no profile image, unlike TMDB, which lists
            // the crew members.
            body["credits"] = mapOf(
                "id" to t.int("id"),
                "cast" to (t["cast"] as? List<*>).orEmpty().mapIndexed { i, c ->
                    (c as Map<*, *>) + mapOf("profile_path" to null, "order" to i, "known_for_department" to "Acting")
                },
                "crew" to emptyList<Any>(),
            )
        }
        val others = titles.filter { it !== t }
        val shared = { o: Map<String, Any?> -> o.ints("genre_ids").count { it in t.ints("genre_ids") } }
        if ("similar" in parts) {
            val similar = others.filter { it["media_type"] == type && shared(it) > 0 }
                .sortedWith(compareByDescending(shared).thenByDescending { it.dbl("popularity") })
            body["similar"] = pageOf(similar, 1, false)
        }
        if ("recommendations" in parts) {
            val recommended = others.filter { shared(it) > 0 }
                .sortedWith(compareByDescending(shared).thenByDescending { it.dbl("vote_average") })
            body["recommendations"] = pageOf(recommended, 1, true)
        }
        return jsonResponse(200, body)
    }

    private fun season(id: Int?, number: Int?): MockResponse {
        val t = find("tv", id) ?: return notFound()
        val s = seasonsOf(t).firstOrNull { it.int("season_number") == number } ?: return notFound()
        val sid = seasonId(t.int("id"), s.int("season_number"))
        // Episode runtimes, stills and ratings are fixed at null, null and 0.0, and episode ids
        // are made up from the season id rather than being TMDB's own.
        return jsonResponse(
            200,
            mapOf(
                "_id" to "season-$sid", "id" to sid, "name" to "Season $number", "season_number" to number,
                "air_date" to s["air_date"], "overview" to "", "poster_path" to null,
                "episodes" to episodesOf(s).map { e ->
                    mapOf(
                        "id" to sid * 100 + e.int("episode_number"), "show_id" to t.int("id"),
                        "name" to e["name"], "overview" to e["overview"], "air_date" to e["air_date"],
                        "episode_number" to e.int("episode_number"), "season_number" to number,
                        "still_path" to null, "runtime" to null, "vote_average" to 0.0,
                    )
                },
            ),
        )
    }

    private fun listItem(t: Map<String, Any?>, withMediaType: Boolean): Map<String, Any?> {
        val movie = t["media_type"] == "movie"
        val item = linkedMapOf<String, Any?>("id" to t.int("id"))
        if (movie) {
            item["title"] = t["title"]; item["original_title"] = t["title"]; item["release_date"] = t["release_date"]
            item["adult"] = false; item["video"] = false
        } else {
            item["name"] = t["name"]; item["original_name"] = t["name"]; item["first_air_date"] = t["first_air_date"]
            item["origin_country"] = t["origin_country"]
        }
        for (key in listOf("overview", "poster_path", "backdrop_path", "genre_ids", "original_language", "popularity", "vote_average", "vote_count")) {
            item[key] = t[key]
        }
        if (withMediaType) item["media_type"] = t["media_type"]
        return item
    }

    private fun pageOf(list: List<Map<String, Any?>>, page: Int, withMediaType: Boolean): Map<String, Any?> = mapOf(
        "page" to page,
        "results" to list.drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE).map { listItem(it, withMediaType) },
        "total_pages" to ((list.size + PAGE_SIZE - 1) / PAGE_SIZE).coerceAtLeast(1),
        "total_results" to list.size,
    )

    private fun paged(list: List<Map<String, Any?>>, page: Int, withMediaType: Boolean = false) =
        jsonResponse(200, pageOf(list, page, withMediaType))

    private fun ofType(type: String) = titles.filter { it["media_type"] == type }

    private fun find(type: String, id: Int?) = titles.firstOrNull { it["media_type"] == type && it.int("id") == id }

    /** "a,b" needs every id, "a|b" any of them. */
    private fun matchesIds(filter: String, ids: List<Int>): Boolean =
        if ('|' in filter) filter.split('|').any { it.trim().toIntOrNull() in ids }
        else filter.split(',').all { it.trim().toIntOrNull() in ids }

    @Suppress("UNCHECKED_CAST")
    private fun seasonsOf(t: Map<String, Any?>) = (t["seasons"] as? List<Map<String, Any?>>).orEmpty()

    @Suppress("UNCHECKED_CAST")
    private fun episodesOf(s: Map<String, Any?>) = (s["episodes"] as? List<Map<String, Any?>>).orEmpty()

    private fun seasonId(tvId: Int, number: Int) = tvId * 100 + number

    private fun tmdbError(code: Int, message: String) = mapOf("success" to false, "status_code" to code, "status_message" to message)

    private fun notFound() = jsonResponse(404, tmdbError(34, "The resource you requested could not be found."))

    private fun Map<String, Any?>.int(key: String) = (this[key] as Number).toInt()
    private fun Map<String, Any?>.dbl(key: String) = (this[key] as? Number)?.toDouble() ?: 0.0
    private fun Map<String, Any?>.ints(key: String) = (this[key] as? List<*>).orEmpty().map { (it as Number).toInt() }
    private fun Map<String, Any?>.date() = (this["release_date"] ?: this["first_air_date"] ?: "").toString()

    private fun okhttp3.HttpUrl.queryParameterMap(): Map<String, String?> = queryParameterNames.associateWith { queryParameter(it) }

    companion object {
        private const val PAGE_SIZE = 20

        @Suppress("UNCHECKED_CAST")
        fun loadCatalogue(): Map<String, Any?> {
            val text = TmdbStub::class.java.getResourceAsStream("/tmdb-catalogue.json")
                ?.use { it.readBytes().decodeToString() }
                ?: error("tmdb-catalogue.json is not on the test classpath")
            return StubJson.parseOrNull(text) as Map<String, Any?>
        }
    }
}
