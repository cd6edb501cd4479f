/*
 * Runs PelmeTecRepository against the real Room database and the stubbed TMDB, backend and sports
 * answers, checking both results and caching. Each test starts from running, reset stubs and
 * cleared tables, then builds a fresh repository over the shared database. Caching is checked by
 * asking once while a stub is up, setting its down flag, then asking again: a cached key still
 * answers and a new key fails. failsWith turns a thrown exception into a value, so a test can
 * assert on it.
 */
package com.pelmetec.player.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.pelmetec.player.data.local.AppDatabase
import com.pelmetec.player.data.model.TmdbMedia
import com.pelmetec.player.data.model.WatchHistory
import com.pelmetec.player.data.model.WatchProgress
import com.pelmetec.player.data.model.WatchlistItem
import com.pelmetec.player.data.repository.PelmeTecRepository
import com.pelmetec.player.data.repository.trackCandleEvent
import com.pelmetec.player.stubs.StubServers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The repository as MainActivity builds it: the app's Room database, Retrofit against the stubs. */
@RunWith(RobolectricTestRunner::class)
class PelmeTecRepositoryTest {
    /**
     * Comes from the singleton getDatabase, so it is shared with other tests in the same process;
     * setUp wipes it each time.
     */
    private lateinit var database: AppDatabase
    private lateinit var repository: PelmeTecRepository

    @Before
    fun setUp() {
        StubServers.start()
        StubServers.reset()
        database = AppDatabase.getDatabase(ApplicationProvider.getApplicationContext<Context>())
        // The wipe runs off the main thread because Room rejects clearAllTables there.
        runBlocking(Dispatchers.IO) { database.clearAllTables() }
        // A new repository per test, so any cache it holds starts empty.
        repository = PelmeTecRepository(database)
    }

    /**
     * Runs the suspend block and returns the Exception it throws, or null if it completes; an
     * Error is not caught and still fails the test.
     */
    private fun failsWith(block: suspend () -> Unit): Throwable? = runBlocking {
        try {
            block()
            null
        } catch (e: Exception) {
            e
        }
    }

    @Test
    fun rowsAndSearchComeFromTmdb() = runBlocking {
        assertTrue(repository.getPopularMovies().results.any { it.id == 278 })
        assertTrue(repository.getTvAiringToday().results.all { it.formattedMediaType == "tv" })
        val action = repository.discoverMovies(genres = "28").results.map { it.id }
        // Discovery for genre 28 must include both ids and leave out 8363, so a filter that
        // returned everything would fail.
        assertTrue(action.containsAll(listOf(155, 27205)) && 8363 !in action)
        val found = repository.searchMulti("Inception").results
        assertEquals(listOf(27205), found.map { it.id })
        // releaseYear comes out as a four-digit year string.
        assertEquals("2010", found.single().releaseYear)
    }

    @Test
    fun detailsAndSeasonsAreCachedPerShowAndSeason() = runBlocking {
        assertEquals("Inception", repository.getMovieDetails(27205).title)
        assertEquals(2, repository.getTvDetails(1396).seasons!!.size)
        assertEquals(2, repository.getSeasonDetails(1396, 2).seasonNumber)

        // From here on, TMDB calls fail, so only cached keys can answer.
        StubServers.tmdb.down = true
        // Cached answers still come back; a season never asked for is a new key and fails.
        assertEquals(2, repository.getSeasonDetails(1396, 2).seasonNumber)
        assertEquals("Inception", repository.getMovieDetails(27205).title)
        // Season 1 was never fetched, so it is a different key and the call throws.
        assertTrue(failsWith { repository.getSeasonDetails(1396, 1) } != null)
    }

    @Test
    fun discoverCacheKeepsMoviesAndSeriesApart() = runBlocking {
        // Movie discovery for genre 18 is cached first; the series call for the same genre must
        // not receive that list, so every result must be tv.
        repository.discoverMovies(genres = "18")
        val drama = repository.discoverTv(genres = "18").results
        assertTrue(drama.isNotEmpty() && drama.all { it.formattedMediaType == "tv" })
    }

    @Test
    fun trendingFeedRanksTrackedTitlesAndFallsBackToLibraryAndTmdb() = runBlocking {
        val inception = TmdbMedia(id = 27205, title = "Inception", mediaType = "movie")
        val breakingBad = TmdbMedia(id = 1396, name = "Breaking Bad", mediaType = "tv")
        // Two plays of one title and one play of another: the feed must rank the title with more
        // events first.
        repository.trackCandleEvent("play", breakingBad)
        repository.trackCandleEvent("play", inception)
        repository.trackCandleEvent("play", inception)
        // The backend stub records each event as a map; the last one carries the latest title.
        assertEquals("Inception", StubServers.backend.events.last()["title"])
        assertEquals(listOf(27205, 1396), repository.getTrendingInPelmeTec().map { it.id }.take(2))

        // With the backend down, the feed must be built from local history and TMDB.
        StubServers.backend.down = true
        // Local titles come first; the key is type plus id, so a series 155 stays beside the movie 155.
        repository.addHistoryItem(WatchHistory(0, "local_user", 155, "tv", "Local 155", null, 1, 1, 1L))
        val feed = repository.getTrendingInPelmeTec()
        assertEquals("Local 155", feed.first().formattedTitle)
        assertTrue(feed.any { it.id == 155 && it.formattedMediaType == "movie" })
        // Equal sizes prove that no type-and-id pair appears twice.
        assertEquals(feed.size, feed.map { "${it.formattedMediaType}:${it.id}" }.toSet().size)

        StubServers.tmdb.down = true
        // With TMDB down as well, the feed is empty even though a history row exists.
        assertTrue(repository.getTrendingInPelmeTec().isEmpty())
    }

    @Test
    fun defaultServersAreSeededOnceWithCandleAsDefault() = runBlocking {
        // Called twice; the count of 20 shows the second call added nothing.
        repository.seedDefaultServersIfNeeded()
        repository.seedDefaultServersIfNeeded()
        val servers = repository.getAllServersFlow().first()
        assertEquals(20, servers.size)
        // Exactly one server is the default, and its id is candle.
        assertEquals(listOf("candle"), servers.filter { it.isDefault }.map { it.id })
        assertTrue(servers.all { it.isEnabled && it.status == "working" })
    }

    @Test
    fun libraryFlowsAndDeletes() = runBlocking {
        // Keyed by user u, series 1396, season 2, episode 1; the flow lookup uses those same
        // values.
        val progress = WatchProgress("p1", "u", 1396, "tv", 2, 1, 300, 3000, 10.0, 5L, "Breaking Bad")
        repository.saveProgress(progress)
        assertEquals(progress, repository.getProgressFlow("u", "tv", 1396, 2, 1).first())
        // After the delete, the flow's first value is null, not a stale row.
        repository.deleteProgress("p1")
        assertNull(repository.getProgressFlow("u", "tv", 1396, 2, 1).first())

        // Adding a title again replaces its history row.
        repository.addHistoryItem(WatchHistory(0, "u", 278, "movie", "Shawshank", null, null, null, 1L))
        repository.addHistoryItem(WatchHistory(0, "u", 278, "movie", "Shawshank", null, null, null, 2L))
        // One row is left, and it carries the later timestamp 2.
        assertEquals(listOf(2L), repository.getHistoryFlow("u").first().map { it.watchedAt })
        repository.removeHistoryItem("u", 278, "movie")
        assertTrue(repository.getHistoryFlow("u").first().isEmpty())

        repository.addWatchlistItem(WatchlistItem("w1", "u", 155, "movie", "The Dark Knight", "/p.jpg", null, 3L))
        assertEquals("The Dark Knight", repository.getWatchlistItemFlow("u", "movie", 155).first()?.title)
        // The watch list belongs to each user: another user id sees nothing.
        assertFalse(repository.getWatchlistFlow("other").first().isNotEmpty())
        repository.removeWatchlistItem("u", "movie", 155)
        assertTrue(repository.getWatchlistFlow("u").first().isEmpty())
    }

    @Test
    fun sportsCallsAnswerAndFailWithTheServersError() = runBlocking {
        assertTrue(repository.getSportsMatches("kobra").success)
        assertTrue(repository.getSportsReplays().success)
        val watch = repository.getSportsWatch("kobra", "1001")
        assertTrue(watch.success)

        val error = failsWith { repository.getSportsWatch("nowhere", "1001") }
        // A refusal from the server surfaces as an IllegalStateException with a non-blank message.
        assertTrue(error is IllegalStateException && !error.message.isNullOrBlank())

        // The watch cache key is the trimmed, lower-cased server with the match id.
        StubServers.backend.down = true
        assertEquals(watch, repository.getSportsWatch(" Kobra ", "1001 "))
        // Any exception counts as the expected miss; reaching fail means a cached answer was
        // reused.
        try {
            repository.getSportsWatch("kobra", "1001", resolve = false)
            fail("an unresolved lookup is a separate key")
        } catch (e: Exception) {
        }
    }
}
