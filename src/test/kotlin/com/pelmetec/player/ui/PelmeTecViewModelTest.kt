/*
 * Runs PelmeTecViewModel over Room and the local HTTP servers from StubServers, checking catalogue
 * rows, search, progress, history, server choice and the watchlist. Each test builds a fresh view
 * model through newViewModel and may set StubServers.tmdb.down first. It then polls the view
 * model's StateFlows with await, awaitTrue or awaitSuccess, which run the main looper until a
 * probe yields a value. The base class empties the database and resets the servers before each
 * test, so each test starts with an empty library.
 */
package com.pelmetec.player.ui

import com.pelmetec.player.data.model.TmdbMedia
import com.pelmetec.player.data.model.WatchProgress
import com.pelmetec.player.stubs.StubServers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Rows, search and the local library, through the view model. */
@RunWith(RobolectricTestRunner::class)
class PelmeTecViewModelTest : ViewModelTestBase() {
    private val darkKnight = TmdbMedia(id = 155, title = "The Dark Knight", posterPath = "/155-poster.jpg", backdropPath = "/155-backdrop.jpg", mediaType = "movie")
    private val inception = TmdbMedia(id = 27205, title = "Inception", posterPath = "/27205-poster.jpg", backdropPath = "/27205-backdrop.jpg", mediaType = "movie")
    private val breakingBad = TmdbMedia(id = 1396, name = "Breaking Bad", posterPath = "/1396-poster.jpg", backdropPath = "/1396-backdrop.jpg", mediaType = "tv")

    @Test
    fun rowsLoadTheCatalogueTitles() {
        val vm = newViewModel()
        // movie/popular by popularity
        assertEquals(listOf(157336, 155, 278, 27205, 680, 579974, 20453, 8363), awaitSuccess(vm.trendingMoviesState).map { it.id })
        // discover/tv with_networks=213 (Netflix)
        assertEquals(listOf(66732, 119051), awaitSuccess(vm.netflixState).map { it.id })
        // discover/tv with_networks=1024 (Prime Video): The Boys, none of HBO's
        assertEquals(listOf(76479), awaitSuccess(vm.primeState).map { it.id })
        // discover/movie with_origin_country=IN
        assertEquals(listOf(579974, 20453), awaitSuccess(vm.indianMoviesState).map { it.id })
        assertEquals(listOf(20453, 8363), awaitSuccess(vm.comedyState).map { it.id })
        // Only the head of the top-rated row is pinned, and airing-today is checked only for being
        // all series, so the rest of their contents may change without breaking the test.
        assertEquals(278, awaitSuccess(vm.topRatedMoviesState).first().id)
        assertTrue(awaitSuccess(vm.airingTodayState).all { it.mediaType == "tv" })
    }

    @Test
    fun rowsFallBackToBuiltInTitlesWhileTmdbIsDownAndRefreshRecovers() {
        // TmdbStub.down makes every TMDB call answer 503.
        StubServers.tmdb.down = true
        val vm = newViewModel()
        // With every TMDB call failing, each row is expected to hold the view model's built-in
        // lists. Top-rated gets the movie list as given, airing-today the series list reversed,
        // action the movie titles in any order, and trending series the series list unchanged.
        assertEquals(vm.fallbackMovieTitles(), awaitSuccess(vm.topRatedMoviesState))
        assertEquals(vm.fallbackTvTitles().reversed(), awaitSuccess(vm.airingTodayState))
        assertEquals(vm.fallbackMovieTitles().toSet(), awaitSuccess(vm.actionState).toSet())
        assertEquals(vm.fallbackTvTitles(), awaitSuccess(vm.trendingTvState))

        StubServers.tmdb.down = false
        vm.refreshData()
        // The probe needs a TMDB id (278) at the head of top-rated and isRefreshing back to false,
        // so the wait ends only after the refresh has finished, before the next row is read.
        await("rows from TMDB") { awaitSuccess(vm.topRatedMoviesState).takeIf { it.first().id == 278 && !vm.isRefreshing.value } }
        assertEquals(listOf(66732, 119051), awaitSuccess(vm.netflixState).map { it.id })
    }

    @Test
    fun searchAppliesTypeGenreYearAndTextFilters() {
        val vm = newViewModel()
        // The arguments are read here as query text, media type, genre, sort and year range. With
        // an empty query the filters alone pick the titles, which are compared as a set because
        // this step does not check their order.
        vm.triggerSearch("", "movie", "Sci-Fi", "Rating", "2010-2019")
        val discovered = await("discovery") { (vm.searchState.value as? UiState.Success)?.data?.takeIf { it.isNotEmpty() } }
        assertEquals(setOf(27205, 157336), discovered.map { it.id }.toSet())

        // A new search cancels the pending one; text search keeps only series whose name matches.
        vm.triggerSearch("dark", "All", "All", "Popularity", "All")
        // The probe accepts only an all-series list, so it settles on this search's result; the
        // expected order is 76479, then 100088.
        vm.triggerSearch("the", "tv", "All", "Popularity", "All")
        val found = await("text search") {
            (vm.searchState.value as? UiState.Success)?.data?.takeIf { list -> list.all { it.mediaType == "tv" } }
        }
        assertEquals(listOf(76479, 100088), found.map { it.id })

        // Newest orders series by first air date among the movies.
        vm.triggerSearch("", "All", "Sci-Fi", "Newest", "2010-2019")
        // Requiring at least one movie skips a result left over from the series-only search. The
        // expected ids interleave series and movies, so both kinds are sorted in one order.
        val newest = await("newest") { (vm.searchState.value as? UiState.Success)?.data?.takeIf { list -> list.any { it.mediaType == "movie" } } }
        assertEquals(listOf(76479, 66732, 157336, 1399, 27205), newest.map { it.id })
    }

    @Test
    fun searchShowsTheErrorTextWhenTmdbFails() {
        StubServers.tmdb.down = true
        val vm = newViewModel()
        vm.triggerSearch("dark", "All", "All", "Popularity", "All")
        val error = await("error") { vm.searchState.value as? UiState.Error }
        assertEquals("HTTP 503 Server Error", error.message)
    }

    @Test
    fun continueWatchingKeepsTheNewestEntryPerTitle() {
        val vm = newViewModel()
        // The numbers are season, episode, position and duration in seconds: 600 of 3000 on S1E1.
        vm.saveProgress(breakingBad, 1, 1, 600, 3000)
        awaitTrue("first episode saved") { vm.continueWatching.value.size == 1 }
        // The sleeps put the saves in distinct milliseconds, so their timestamps order them as
        // they were made.
        Thread.sleep(5)
        vm.saveProgress(breakingBad, 1, 2, 300, 3000)
        awaitTrue("second episode saved") { vm.continueWatching.value.firstOrNull()?.episode == 2 }
        Thread.sleep(5)
        vm.saveProgress(darkKnight, 0, 0, 1200, 9000)
        val list = await("movie saved") { vm.continueWatching.value.takeIf { it.size == 2 } }
        // Three saves leave two entries. S1E2 replaced S1E1 for 1396, and the movie, saved last,
        // comes first; the 10.0 percent is 300 of 3000 seconds.
        assertEquals(listOf("movie" to 155, "tv" to 1396), list.map { it.mediaType to it.tmdbId })
        assertEquals(2, list[1].episode)
        assertEquals(10.0, list[1].percentage, 0.001)
        // The S1E1 row is still readable by its episode, with 600 seconds, so earlier episodes
        // keep their own progress while continueWatching lists one entry per title.
        assertEquals(600L, runBlocking { vm.watchProgressFlow("tv", 1396, 1, 1).first() }?.progressSeconds)

        vm.deleteProgress(list[0].id)
        awaitTrue("movie entry deleted") { vm.continueWatching.value.map { it.tmdbId } == listOf(1396) }
    }

    @Test
    fun progressWithoutTitleOrPosterIsRepairedFromTmdb() {
        val vm = newViewModel()
        runBlocking {
            // The row is written straight through the repository with no title or artwork, so only
            // the view model's lookup against TMDB can fill them in; 10 of 100 seconds matches the
            // 10.0 percent.
            vm.repository.saveProgress(
                WatchProgress("p1", vm.guestUserId, 1396, "tv", 1, 1, 10, 100, 10.0, System.currentTimeMillis())
            )
        }
        val repaired = await("repair") { vm.continueWatching.value.firstOrNull()?.takeIf { it.title != null } }
        assertEquals("Breaking Bad", repaired.title)
        assertEquals("/1396-poster.jpg", repaired.posterPath)
        assertEquals("/1396-backdrop.jpg", repaired.backdropPath)
    }

    @Test
    fun serversAreSeededAndTheDefaultServerIsActive() {
        val vm = newViewModel()
        assertEquals("candle", await("active server") { vm.activeServer.value }.id)
        val other = await("server list") { vm.servers.value.firstOrNull { it.id == "vidking" } }
        // activeServer is read right after selectServer without waiting, so the change is expected
        // to show at once.
        vm.selectServer(other)
        assertEquals("vidking", vm.activeServer.value!!.id)
    }

    @Test
    fun historyItemIsDeleted() {
        val vm = newViewModel()
        vm.addToHistory(darkKnight, null, null)
        vm.addToHistory(breakingBad, 1, 3)
        awaitTrue("history filled") { vm.watchHistory.value.size == 2 }
        // History items are deleted by tmdbId and media type rather than by a row id.
        vm.deleteHistoryItem(155, "movie")
        awaitTrue("movie removed") { vm.watchHistory.value.map { it.tmdbId } == listOf(1396) }
    }

    @Test
    fun watchlistToggleAddsThenRemoves() {
        val vm = newViewModel()
        vm.toggleWatchlist(inception)
        val added = await("added") { vm.watchlist.value.singleOrNull() }
        assertEquals("Inception", added.title)
        assertTrue(runBlocking { vm.isInWatchlist("movie", 27205).first() })

        vm.toggleWatchlist(inception)
        awaitTrue("removed") { vm.watchlist.value.isEmpty() }
        assertFalse(runBlocking { vm.isInWatchlist("movie", 27205).first() })
    }
}
