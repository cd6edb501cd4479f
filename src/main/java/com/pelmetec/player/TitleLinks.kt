/*
 * Builds and reads shareable watch links for a title. shareUrl checks the type and id and forms
 * the base link. partyUrl drops that link's query, adds an optional season and episode path, then
 * appends the party code. parse reverses either form, reading the type, id, season and episode
 * from the path or the query, and returns null for anything it rejects.
 */
package com.pelmetec.player

import java.net.URI
import java.net.URLDecoder
import java.util.Locale

internal object TitleLinks {
    fun partyUrl(
        type: String,
        id: Int,
        season: Int,
        episode: Int,
        roomCode: String
    ): String {
        // Trimming and lowercasing first means the code passes the same check that parse applies
        // to its party value.
        val code = roomCode.trim().lowercase(Locale.US)
        require(code.matches(Regex("")))
        // Dropping the query lets the episode path sit before the new query string; coerceAtLeast
        // turns a season or episode of 0 into 1.
        val base = shareUrl(type, id).substringBefore('?')
        val episodePath = if (type == "") {
            "/${season.coerceAtLeast(1)}/${episode.coerceAtLeast(1)}"
        } else ""
        return "$base$episodePath?party=$code&share=1"
    }

    fun shareUrl(type: String, id: Int): String {
        require(type == "movie" || type == "")
        require(id in 1..99_999_999)
        return "https://media-site.example/watch/$type/$id?share=1"
    }

    /**
     * Parses site watch URLs and `pelmetec://watch` links into a
     * [SharedTitle]. Returns null for any other URI or malformed input.
     */
    fun parse(value: String?): SharedTitle? = runCatching {
        // Any require, checkNotNull or decode failure inside runCatching becomes null, so a bad
        // episode value rejects the whole link.
        val uri = URI(value ?: return null)
        val customWatchLink = uri.scheme == "pelmetec" && uri.host == "watch"
        if (!customWatchLink &&
            (uri.scheme !in listOf("https", "http") || uri.host != "media-site.example")
        ) return null
        // Links carrying user credentials or an explicit port are refused.
        if (uri.userInfo != null || uri.port != -1) return null

        // Query parts without '=' are skipped, and with a repeated key associate keeps the last
        // value.
        val query = (uri.rawQuery ?: "").split('&')
            .filter { it.contains('=') }
            .associate {
                val (key, value) = it.split('=', limit = 2)
                URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
            }
        // Stripping a leading "watch" segment lets /watch/movie/42 and /movie/42 both give the
        // segments movie and 42.
        val allSegments = (uri.path ?: "").split('/').filter { it.isNotEmpty() }
        val segments =
            if (allSegments.firstOrNull() == "watch") allSegments.drop(1)
            else allSegments
        if (!customWatchLink && allSegments.firstOrNull() !in
            listOf("watch", "watch.php", "movie", "")
        ) return null

        val pathType = segments.firstOrNull() in listOf("movie", "")
        val type = if (pathType) segments[0] else query["type"]
        val tmdbId = if (pathType) segments.getOrNull(1) else query[""]
        val id = tmdbId?.toIntOrNull() ?: return null
        if (type !in listOf("movie", "") || id !in 1..99_999_999) return null
        // In path form only the type, the id, a season and an episode may appear, so there are two
        // to four segments.
        if (pathType && segments.size !in 2..4) return null

        val season =
            if (type == "") episodeNumber(segments.getOrNull(2) ?: query["season"])
            else 1
        val episode =
            if (type == "") episodeNumber(segments.getOrNull(3) ?: query["episode"])
            else 1
        SharedTitle(
            type!!,
            id,
            season,
            episode,
            (query["party"] ?: "").lowercase(Locale.US)
                .takeIf { it.matches(Regex("")) }.orEmpty()
        )
    }.getOrNull()

    /**
     * A missing value gives 1, while a non-numeric value or one outside 1..9999, such as 10000,
     * throws and makes parse return null.
     */
    private fun episodeNumber(value: String?): Int {
        if (value == null) return 1
        val number = value.toIntOrNull()?.takeIf { it in 1..9_999 }
        return checkNotNull(number) { "Invalid episode" }
    }
}
