/*
 * Gives the app one place to read TMDB catalogue data, sports data and the locally stored user
 * data (progress, history, Trakt account, reports, servers, watchlist). Network reads go through
 * the Retrofit services and are kept in per-kind in-memory maps. A cached response is returned
 * until clearCache runs or, for the sports calls, until forceRefresh is passed. Database reads are
 * handed back as Flows straight from the DAOs. Database writes are suspend functions that move the
 * DAO call onto Dispatchers.IO. getTrendingInPelmeTec is the only method that combines sources: a
 * sports-service list, or else local user rows merged with TMDB trending.
 */
package com.pelmetec.player.data.repository

import com.pelmetec.player.data.local.AppDatabase
import com.pelmetec.player.data.model.CustomServer
import com.pelmetec.player.data.model.ServerReport
import com.pelmetec.player.data.model.SportsMatchesResponse
import com.pelmetec.player.data.model.SportsReplayCollectionResponse
import com.pelmetec.player.data.model.SportsReplaysResponse
import com.pelmetec.player.data.model.SportsWatchResponse
import com.pelmetec.player.data.model.TmdbMedia
import com.pelmetec.player.data.model.TmdbMovieDetail
import com.pelmetec.player.data.model.TmdbSearchResponse
import com.pelmetec.player.data.model.TmdbSeasonDetail
import com.pelmetec.player.data.model.TmdbTrendingResponse
import com.pelmetec.player.data.model.TmdbTvDetail
import com.pelmetec.player.data.model.TraktAccount
import com.pelmetec.player.data.model.WatchHistory
import com.pelmetec.player.data.model.WatchProgress
import com.pelmetec.player.data.model.WatchlistItem
import com.pelmetec.player.data.remote.RetrofitClient
import com.pelmetec.player.data.remote.SportsApiService
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.firstOrNull

class PelmeTecRepository(
    private val database: AppDatabase
) {
    /**
     * Each DAO is fetched once, when the repository is built, and reused for every call, so the
     * database must be open before construction.
     */
    private val progressDao = database.watchProgressDao()
    private val historyDao = database.watchHistoryDao()
    private val traktDao = database.traktAccountDao()
    private val reportDao = database.serverReportDao()
    private val serverDao = database.customServerDao()
    private val watchlistDao = database.watchlistDao()

    /**
     * Both services come from the shared RetrofitClient. sportsApi is internal, so other code in
     * the module can call it directly, and those calls skip every cache below.
     */
    private val api = RetrofitClient.tmdbApiService
    internal val sportsApi: SportsApiService = RetrofitClient.sportsApiService

    // In-memory response caches
    private val trendingCache = ConcurrentHashMap<String, TmdbTrendingResponse>()
    /**
     * Keyed by the TMDB id alone. Movie and TV ids live in separate maps, so the same number in
     * both cannot clash.
     */
    private val movieDetailsCache = ConcurrentHashMap<Int, TmdbMovieDetail>()
    private val tvDetailsCache = ConcurrentHashMap<Int, TmdbTvDetail>()
    /**
     * Key is "$id-$seasonNumber", for example show 1399 season 2 gives "1399-2".
     */
    private val seasonDetailsCache = ConcurrentHashMap<String, TmdbSeasonDetail>()
    /**
     * Shared by discoverMovies and discoverTv. Their keys differ in segment count: six dash-joined
     * parts for movies, four for TV.
     */
    private val discoverCache = ConcurrentHashMap<String, TmdbTrendingResponse>()
    /**
     * Keyed by the raw query plus page. The text is not trimmed or lower-cased, so "Dune" and
     * "dune" are cached separately.
     */
    private val searchCache = ConcurrentHashMap<String, TmdbSearchResponse>()
    private val sportsMatchesCache = ConcurrentHashMap<String, SportsMatchesResponse>()
    @Volatile
    private var sportsReplaysCache: SportsReplaysResponse? = null
    /**
     * Keyed by the normalized slug and title; see getSportsReplayCollection.
     */
    private val sportsReplayCollectionCache = ConcurrentHashMap<String, SportsReplayCollectionResponse>()
    private val sportsWatchCache = ConcurrentHashMap<String, SportsWatchResponse>()

    /**
     * Only the in-memory responses are dropped; database rows are untouched. Entries otherwise
     * never expire, so this is the only way to get fresh TMDB data. The next call for any key goes
     * back to the network.
     */
    fun clearCache() {
        trendingCache.clear()
        movieDetailsCache.clear()
        tvDetailsCache.clear()
        seasonDetailsCache.clear()
        discoverCache.clear()
        searchCache.clear()
        sportsMatchesCache.clear()
        sportsReplaysCache = null
        sportsReplayCollectionCache.clear()
        sportsWatchCache.clear()
    }

    // --- TMDB Streaming API calls ---

    suspend fun getTrendingInPelmeTec(userId: String = "local_user"): List<TmdbMedia> = withContext(Dispatchers.IO) {
        // The outer try turns any failure in the TMDB call or the database reads into an empty
        // list, so callers cannot tell an error from "nothing trending".
        try {
            // The inner try lets a failing sports-service call fall through to the TMDB-plus-local
            // path instead of ending the whole method.
            try {
                // Asks for 12 items. The response may carry them under results or items, and
                // whichever is non-null is used.
                val candleRes = sportsApi.getCandleTrending(12)
                val items = candleRes.results ?: candleRes.items ?: emptyList()
                // An empty list is treated like a failure: it falls through to the path below
                // rather than being returned.
                if (items.isNotEmpty()) {
                    // Each field falls back across alternative names. For example id takes tmdbId,
                    // else id, else 0. A four-character year "2021" becomes "2021-01-01", while
                    // any other year string is passed through unchanged. mediaType defaults to
                    // "movie", and rating falls back to score and then to watchCount30d.
                    return@withContext items.map { item ->
                        TmdbMedia(
                            id = item.tmdbId ?: item.id ?: 0,
                            title = item.title ?: item.name,
                            name = item.name ?: item.title,
                            posterPath = item.posterPath ?: item.posterPathSnake,
                            backdropPath = item.backdropPath ?: item.backdropPathSnake,
                            releaseDate = item.releaseDate ?: if (item.year?.length == 4) "${item.year}-01-01" else item.year,
                            firstAirDate = item.firstAirDate ?: if (item.year?.length == 4) "${item.year}-01-01" else item.year,
                            mediaType = item.mediaType ?: item.type ?: "movie",
                            rating = item.rating ?: item.score ?: item.watchCount30d
                        )
                    }
                }
            } catch (e: Exception) {
                // Ignore and fallback
            }

            // Always daily trending, page 1, fetched without trendingCache, so every fallback run
            // makes a fresh request.
            val tmdbRes = api.getTrending("all", "day", 1)
            // firstOrNull collects only the first emission of each DAO Flow, giving a one-time
            // snapshot rather than a live subscription. A Flow that completes empty yields null,
            // which is treated as no rows.
            val historyMedia = historyDao.getHistoryForUser(userId).firstOrNull() ?: emptyList()
            val watchlistMedia = watchlistDao.getWatchlistForUser(userId).firstOrNull() ?: emptyList()
            val progressMedia = progressDao.getAllProgressForUser(userId).firstOrNull() ?: emptyList()

            // The order here decides precedence: history first, then watchlist, then progress,
            // then TMDB results. The de-duplication below keeps the first occurrence.
            val commonMedia = mutableListOf<TmdbMedia>()
            // History rows carry no backdrop, so entries built from them leave backdropPath unset.
            for (h in historyMedia) {
                commonMedia.add(
                    TmdbMedia(
                        id = h.tmdbId,
                        title = h.title,
                        name = h.title,
                        posterPath = h.posterPath,
                        mediaType = h.mediaType
                    )
                )
            }
            for (w in watchlistMedia) {
                commonMedia.add(
                    TmdbMedia(
                        id = w.tmdbId,
                        title = w.title,
                        name = w.title,
                        posterPath = w.posterPath,
                        backdropPath = w.backdropPath,
                        mediaType = w.mediaType
                    )
                )
            }
            for (p in progressMedia) {
                commonMedia.add(
                    TmdbMedia(
                        id = p.tmdbId,
                        title = p.title,
                        name = p.title,
                        posterPath = p.posterPath,
                        backdropPath = p.backdropPath,
                        mediaType = p.mediaType
                    )
                )
            }

            // Items are kept by first sighting of formattedMediaType plus id. If a movie is in
            // both history and TMDB trending, only the history-built entry survives, without the
            // TMDB backdrop and rating. seenKeys.add returns false for a repeat, which skips the
            // item.
            val distinctMedia = mutableListOf<TmdbMedia>()
            val seenKeys = mutableSetOf<String>()
            for (item in commonMedia + tmdbRes.results) {
                val key = "${item.formattedMediaType}:${item.id}"
                if (seenKeys.add(key)) {
                    distinctMedia.add(item)
                }
            }

            distinctMedia
        } catch (e: Exception) {
            // Reached for any exception, including one thrown by the sports call's fallback path
            // or a database read.
            emptyList()
        }
    }

    /**
     * Key example: the defaults give "all-week-1". The cache is checked on the caller's thread
     * before switching to IO. Two concurrent misses both fetch, and the later write wins. A thrown
     * network error propagates and caches nothing.
     */
    suspend fun getTrending(type: String = "all", window: String = "week", page: Int = 1): TmdbTrendingResponse {
        val key = "$type-$window-$page"
        trendingCache[key]?.let { return it }
        return withContext(Dispatchers.IO) {
            val res = api.getTrending(type, window, page)
            trendingCache[key] = res
            res
        }
    }

    /**
     * The "movies-" prefix keeps these entries apart from trending keys in the shared
     * trendingCache. The other list methods below use their own prefixes in the same way.
     */
    suspend fun getPopularMovies(page: Int = 1): TmdbTrendingResponse {
        val key = "movies-$page"
        trendingCache[key]?.let { return it }
        return withContext(Dispatchers.IO) {
            val res = api.getPopularMovies(page)
            trendingCache[key] = res
            res
        }
    }

    suspend fun getPopularTv(page: Int = 1): TmdbTrendingResponse {
        val key = "tv-$page"
        trendingCache[key]?.let { return it }
        return withContext(Dispatchers.IO) {
            val res = api.getPopularTv(page)
            trendingCache[key] = res
            res
        }
    }

    suspend fun discoverMovies(
        networks: String? = null,
        genres: String? = null,
        sortBy: String = "popularity.desc",
        page: Int = 1,
        originalLanguage: String? = null,
        originCountry: String? = null
    ): TmdbTrendingResponse {
        // Null filters appear as the text "null" in the key, for example
        // "null-28-popularity.desc-1-null-null". A null filter and the literal string "null"
        // therefore share an entry.
        val key = "$networks-$genres-$sortBy-$page-$originalLanguage-$originCountry"
        discoverCache[key]?.let { return it }
        return withContext(Dispatchers.IO) {
            val res = api.discoverMovies(networks, genres, sortBy, page, originalLanguage, originCountry)
            discoverCache[key] = res
            res
        }
    }

    suspend fun discoverTv(
        networks: String? = null,
        genres: String? = null,
        sortBy: String = "popularity.desc",
        page: Int = 1
    ): TmdbTrendingResponse {
        val key = "$networks-$genres-$sortBy-$page"
        discoverCache[key]?.let { return it }
        return withContext(Dispatchers.IO) {
            val res = api.discoverTv(networks, genres, sortBy, page)
            discoverCache[key] = res
            res
        }
    }

    suspend fun getTopRatedMovies(page: Int = 1): TmdbTrendingResponse {
        val key = "topratedmovies-$page"
        trendingCache[key]?.let { return it }
        return withContext(Dispatchers.IO) {
            val res = api.getTopRatedMovies(page)
            trendingCache[key] = res
            res
        }
    }

    suspend fun getTopRatedTv(page: Int = 1): TmdbTrendingResponse {
        val key = "topratedtv-$page"
        trendingCache[key]?.let { return it }
        return withContext(Dispatchers.IO) {
            val res = api.getTopRatedTv(page)
            trendingCache[key] = res
            res
        }
    }

    suspend fun getTvAiringToday(page: Int = 1): TmdbTrendingResponse {
        val key = "airingtoday-$page"
        trendingCache[key]?.let { return it }
        return withContext(Dispatchers.IO) {
            val res = api.getTvAiringToday(page)
            trendingCache[key] = res
            res
        }
    }

    /**
     * Errors from the search call propagate to the caller, and no entry is stored for them.
     */
    suspend fun searchMulti(query: String, page: Int = 1): TmdbSearchResponse {
        val key = "$query-$page"
        searchCache[key]?.let { return it }
        return withContext(Dispatchers.IO) {
            val res = api.searchMulti(query, page)
            searchCache[key] = res
            res
        }
    }

    /**
     * A detail fetched once is reused for the life of the repository unless clearCache is called.
     */
    suspend fun getMovieDetails(id: Int): TmdbMovieDetail {
        movieDetailsCache[id]?.let { return it }
        return withContext(Dispatchers.IO) {
            val res = api.getMovieDetails(id)
            movieDetailsCache[id] = res
            res
        }
    }

    suspend fun getTvDetails(id: Int): TmdbTvDetail {
        tvDetailsCache[id]?.let { return it }
        return withContext(Dispatchers.IO) {
            val res = api.getTvDetails(id)
            tvDetailsCache[id] = res
            res
        }
    }

    suspend fun getSeasonDetails(id: Int, seasonNumber: Int): TmdbSeasonDetail {
        val key = "$id-$seasonNumber"
        seasonDetailsCache[key]?.let { return it }
        return withContext(Dispatchers.IO) {
            val res = api.getSeasonDetails(id, seasonNumber)
            seasonDetailsCache[key] = res
            res
        }
    }

    /**
     * forceRefresh only skips the read. The fresh response still replaces the cached one. The
     * cache key is the server string exactly as given, unlike getSportsWatch, which normalizes it.
     */
    suspend fun getSportsMatches(server: String, forceRefresh: Boolean = false): SportsMatchesResponse {
        if (!forceRefresh) {
            sportsMatchesCache[server]?.let { return it }
        }
        return withContext(Dispatchers.IO) {
            val res = sportsApi.getSportsMatches(server)
            // A response with success false throws and is not cached, so an earlier good entry for
            // this server stays in place. The server's error text is preferred over the generic
            // message.
            if (!res.success) {
                throw IllegalStateException(res.error ?: "Failed to load sports matches")
            }
            sportsMatchesCache[server] = res
            res
        }
    }

    suspend fun getSportsReplays(forceRefresh: Boolean = false): SportsReplaysResponse {
        if (!forceRefresh) {
            // The single slot is read once. A concurrent clearCache between check and return
            // cannot make this return null.
            sportsReplaysCache?.let { return it }
        }
        return withContext(Dispatchers.IO) {
            val res = sportsApi.getSportsReplays()
            if (!res.success) {
                throw IllegalStateException(res.error ?: "Failed to load sports replays")
            }
            sportsReplaysCache = res
            res
        }
    }

    suspend fun getSportsReplayCollection(
        slug: String,
        title: String,
        forceRefresh: Boolean = false
    ): SportsReplayCollectionResponse {
        // Normalization applies only to the cache key. The API still gets the raw slug and title,
        // so " NBA" and "nba" share one cached response even though they would send different
        // requests.
        val normalizedSlug = slug.trim().lowercase()
        val normalizedTitle = title.trim().lowercase()
        val cacheKey = "$normalizedSlug|$normalizedTitle"
        if (!forceRefresh) {
            sportsReplayCollectionCache[cacheKey]?.let { return it }
        }
        return withContext(Dispatchers.IO) {
            val res = sportsApi.getSportsReplayCollection(slug = slug, title = title)
            if (!res.success) {
                throw IllegalStateException(res.error ?: "Failed to load replay collection")
            }
            sportsReplayCollectionCache[cacheKey] = res
            res
        }
    }

    suspend fun getSportsWatch(
        server: String,
        matchId: String,
        resolve: Boolean = true,
        forceRefresh: Boolean = false
    ): SportsWatchResponse {
        val normalizedServer = server.trim().lowercase()
        // Example: server " Alpha ", match "42 ", resolve true gives "alpha|42|1". The flag is
        // part of the key because resolved and unresolved responses are stored separately.
        val cacheKey = "$normalizedServer|${matchId.trim()}|${if (resolve) 1 else 0}"
        if (!forceRefresh) {
            sportsWatchCache[cacheKey]?.let { return it }
        }
        return withContext(Dispatchers.IO) {
            // Raw server and matchId are sent, and the Boolean is converted to 1 or 0 for the
            // request.
            val res = sportsApi.getSportsWatch(server = server, matchId = matchId, resolve = if (resolve) 1 else 0)
            if (!res.success) {
                throw IllegalStateException(res.error ?: "Failed to load sports watch sources")
            }
            sportsWatchCache[cacheKey] = res
            res
        }
    }

    // --- WatchProgress Database calls ---

    fun getProgressFlow(userId: String, mediaType: String, tmdbId: Int, season: Int, episode: Int): Flow<WatchProgress?> {
        // Not suspending: the DAO's Flow does the query when collected, so no dispatcher switch is
        // made here.
        return progressDao.getProgress(userId, mediaType, tmdbId, season, episode)
    }

    fun getAllProgressFlow(userId: String): Flow<List<WatchProgress>> {
        return progressDao.getAllProgressForUser(userId)
    }

    suspend fun saveProgress(progress: WatchProgress) {
        withContext(Dispatchers.IO) {
            // Write calls like this one move onto Dispatchers.IO, so they are safe to call from
            // the main thread; callers just suspend until the DAO returns.
            progressDao.saveProgress(progress)
        }
    }

    suspend fun deleteProgress(id: String) {
        withContext(Dispatchers.IO) {
            progressDao.deleteProgress(id)
        }
    }

    // --- WatchHistory Database calls ---

    fun getHistoryFlow(userId: String): Flow<List<WatchHistory>> {
        return historyDao.getHistoryForUser(userId)
    }

    suspend fun addHistoryItem(history: WatchHistory) {
        withContext(Dispatchers.IO) {
            // Deleting the same user, tmdbId and mediaType first keeps one history row per title,
            // now holding the newest entry. The two calls are separate, so a failure after the
            // delete leaves the title with no history row.
            historyDao.removeHistoryItem(history.userId, history.tmdbId, history.mediaType)
            historyDao.addHistory(history)
        }
    }

    suspend fun removeHistoryItem(userId: String, tmdbId: Int, mediaType: String) {
        withContext(Dispatchers.IO) {
            // Removes every row for that user, tmdbId and mediaType, the same match addHistoryItem
            // uses.
            historyDao.removeHistoryItem(userId, tmdbId, mediaType)
        }
    }

    suspend fun clearHistory(userId: String) {
        withContext(Dispatchers.IO) {
            historyDao.clearHistoryForUser(userId)
        }
    }

    // --- Trakt Account Database calls ---

    fun getTraktAccountFlow(userId: String): Flow<TraktAccount?> {
        // Emits null while the user has no linked account, which is how callers see the unlinked
        // state.
        return traktDao.getAccountByUserId(userId)
    }

    suspend fun saveTraktAccount(account: TraktAccount) {
        withContext(Dispatchers.IO) {
            traktDao.saveAccount(account)
        }
    }

    suspend fun removeTraktAccount(userId: String) {
        withContext(Dispatchers.IO) {
            // Deletes by userId, so it removes whatever account row getTraktAccountFlow would emit
            // for that user.
            traktDao.deleteAccountByUserId(userId)
        }
    }

    // --- ServerReport Database calls ---

    fun getAllReportsFlow(): Flow<List<ServerReport>> {
        return reportDao.getAllReports()
    }

    suspend fun submitReport(report: ServerReport) {
        withContext(Dispatchers.IO) {
            reportDao.insertReport(report)
        }
    }

    suspend fun deleteReport(reportId: Int) {
        withContext(Dispatchers.IO) {
            // Reports are removed by their Int id, while servers below use a String id.
            reportDao.deleteReportById(reportId)
        }
    }

    // --- Custom Server Database calls ---

    fun getAllServersFlow(): Flow<List<CustomServer>> {
        // Includes the seeded default servers once seedDefaultServersIfNeeded has run.
        return serverDao.getAllServers()
    }

    suspend fun addServer(server: CustomServer) {
        withContext(Dispatchers.IO) {
            serverDao.insertServer(server)
        }
    }

    suspend fun updateServer(server: CustomServer) {
        withContext(Dispatchers.IO) {
            serverDao.updateServer(server)
        }
    }

    suspend fun deleteServer(id: String) {
        withContext(Dispatchers.IO) {
            serverDao.deleteServerById(id)
        }
    }

    // Inserts the built-in video servers
    suspend fun seedDefaultServersIfNeeded() {
        // There are 20 entries, and only the first has isDefault true. The url values are
        // templates with {type} and {id} placeholders (one uses a tmdb query parameter) that other
        // code must fill in. No check for existing rows is made here; what happens to an id
        // already stored depends on insertServer.
        val defaultServers = listOf(
            CustomServer(
                id = "candle",
                name = "Candle HLS Player",
                type = "iframe",
                quality = "Auto (1080p)",
                language = "English/Multi",
                url = "https://player-host.example/candle/{id}",
                isDefault = true,
                isEnabled = true,
                status = "working"
            ),
            CustomServer(
                id = "videasy",
                name = "VIDEASY",
                type = "iframe",
                quality = "Auto",
                language = "English/Multi",
                url = "https://player.videasy.to/{type}/{id}",
                isDefault = false,
                isEnabled = true,
                status = "working"
            ),
            CustomServer(
                id = "vidking",
                name = "VidKing",
                type = "iframe",
                quality = "Auto",
                language = "English/Multi",
                url = "https://www.vidking.net/embed/{type}/{id}",
                isDefault = false,
                isEnabled = true,
                status = "working"
            ),
            CustomServer(
                id = "vidfast",
                name = "VidFast",
                type = "iframe",
                quality = "Auto",
                language = "English/Multi",
                url = "https://vidfast.pro/{type}/{id}",
                isDefault = false,
                isEnabled = true,
                status = "working"
            ),
            CustomServer(
                id = "vidcore",
                name = "VidCore",
                type = "iframe",
                quality = "Auto",
                language = "English/Multi",
                url = "https://vidcore.net/{type}/{id}",
                isDefault = false,
                isEnabled = true,
                status = "working"
            ),
            CustomServer(
                id = "peachify",
                name = "Peachify",
                type = "iframe",
                quality = "Auto",
                language = "English/Multi",
                url = "https://peachify.top/embed/{type}/{id}",
                isDefault = false,
                isEnabled = true,
                status = "working"
            ),
            CustomServer(
                id = "vidlink",
                name = "VidLink",
                type = "iframe",
                quality = "Auto",
                language = "English/Multi",
                url = "https://vidlink.pro/{type}/{id}",
                isDefault = false,
                isEnabled = true,
                status = "working"
            ),
            CustomServer(
                id = "vidnest",
                name = "VidNest",
                type = "iframe",
                quality = "Auto",
                language = "English/Multi",
                url = "https://vidnest.fun/{type}/{id}",
                isDefault = false,
                isEnabled = true,
                status = "working"
            ),
            CustomServer(
                id = "vidrock",
                name = "VidRock",
                type = "iframe",
                quality = "Auto",
                language = "English/Multi",
                url = "https://vidrock.ru/{type}/{id}",
                isDefault = false,
                isEnabled = true,
                status = "working"
            ),
            CustomServer(
                id = "vidzee",
                name = "VidZee",
                type = "iframe",
                quality = "Auto",
                language = "English/Multi",
                url = "https://player.vidzee.wtf/embed/{type}/{id}",
                isDefault = false,
                isEnabled = true,
                status = "working"
            ),
            CustomServer(
                id = "vidsync",
                name = "VidSync",
                type = "iframe",
                quality = "Auto",
                language = "English/Multi",
                url = "https://vidsync.xyz/embed/{type}/{id}",
                isDefault = false,
                isEnabled = true,
                status = "working"
            ),
            CustomServer(
                id = "screenscape",
                name = "Screenscape",
                type = "iframe",
                quality = "Auto",
                language = "Hindi/Multi",
                url = "https://screenscape.me/embed?tmdb={id}&type={type}",
                isDefault = false,
                isEnabled = true,
                status = "working"
            ),
            CustomServer(
                id = "dulo",
                name = "Dulo",
                type = "iframe",
                quality = "Auto",
                language = "English/Multi",
                url = "https://dulo.tv/#/{type}/{id}",
                isDefault = false,
                isEnabled = true,
                status = "working"
            ),
            CustomServer(
                id = "vidsrcembed",
                name = "VidSrc",
                type = "iframe",
                quality = "Auto",
                language = "English/Multi",
                url = "https://vsembed.ru/embed/{type}?tmdb={id}",
                isDefault = false,
                isEnabled = true,
                status = "working"
            ),
            CustomServer(
                id = "embmr",
                name = "EMBMR",
                type = "iframe",
                quality = "Auto",
                language = "English/Multi",
                url = "https://embedmaster.link/{type}/{id}",
                isDefault = false,
                isEnabled = true,
                status = "working"
            ),
            CustomServer(
                id = "toustream",
                name = "TouStream",
                type = "iframe",
                quality = "Auto",
                language = "English/Multi",
                url = "https://toustream.xyz/tou/{type}/{id}",
                isDefault = false,
                isEnabled = true,
                status = "working"
            ),
            CustomServer(
                id = "mapple",
                name = "Mapple",
                type = "iframe",
                quality = "Auto",
                language = "English/Multi",
                url = "https://mapple.uk/watch/{type}/{id}",
                isDefault = false,
                isEnabled = true,
                status = "working"
            ),
            CustomServer(
                id = "rivestream",
                name = "RiveStream",
                type = "iframe",
                quality = "Auto",
                language = "English/Multi",
                url = "https://rivestream.app/embed?type={type}&id={id}",
                isDefault = false,
                isEnabled = true,
                status = "working"
            ),
            CustomServer(
                id = "streamvault",
                name = "StreamVault",
                type = "iframe",
                quality = "Auto",
                language = "English/Multi",
                url = "https://streamvaultsrc.click/embed/{type}/{id}",
                isDefault = false,
                isEnabled = true,
                status = "working"
            ),
            CustomServer(
                id = "vidapi",
                name = "VidAPI",
                type = "iframe",
                quality = "Auto",
                language = "English/Multi",
                url = "https://vaplayer.ru/embed/{type}/{id}",
                isDefault = false,
                isEnabled = true,
                status = "working"
            )
        )
        // The list is built on the caller's thread. Only the inserts run on IO, one call per
        // server in list order, so a failure part-way leaves the earlier servers inserted.
        withContext(Dispatchers.IO) {
            defaultServers.forEach { server ->
                serverDao.insertServer(server)
            }
        }
    }

    // --- Watchlist Database calls ---

    fun getWatchlistFlow(userId: String): Flow<List<WatchlistItem>> {
        return watchlistDao.getWatchlistForUser(userId)
    }

    fun getWatchlistItemFlow(userId: String, mediaType: String, tmdbId: Int): Flow<WatchlistItem?> {
        // Emits null when the title is not on the user's watchlist, which a screen can use as an
        // on/off state.
        return watchlistDao.getWatchlistItem(userId, mediaType, tmdbId)
    }

    suspend fun addWatchlistItem(item: WatchlistItem) {
        withContext(Dispatchers.IO) {
            watchlistDao.addWatchlistItem(item)
        }
    }

    suspend fun removeWatchlistItem(userId: String, mediaType: String, tmdbId: Int) {
        withContext(Dispatchers.IO) {
            // The argument order here is userId, mediaType, tmdbId, not the userId, tmdbId,
            // mediaType order used by removeHistoryItem.
            watchlistDao.removeWatchlistItem(userId, mediaType, tmdbId)
        }
    }

    suspend fun clearWatchlist(userId: String) {
        withContext(Dispatchers.IO) {
            // Clears only this user's watchlist rows. History and progress for the same user are
            // untouched.
            watchlistDao.clearWatchlistForUser(userId)
        }
    }
}
