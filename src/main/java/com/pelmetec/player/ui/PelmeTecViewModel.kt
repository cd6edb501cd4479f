/*
 * Holds all screen state as MutableStateFlows. Each is written internally and exposed read-only.
 * At construction it restores any saved session, loads every home row at once, seeds and watches
 * servers, and may check for an app update. The library flows (progress, history, watchlist, Trakt
 * account) all hang off userIdFlow. When the session's user id changes, flatMapLatest drops the
 * old user's query and starts the new one. Each emitted item with missing metadata is queued for a
 * one-time repair. syncWithSupabase pushes the local library to library_items, then writes the
 * remote rows back through the repository under the session's user id.
 */
package com.pelmetec.player.ui

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.pelmetec.player.data.model.CustomServer
import com.pelmetec.player.data.model.TmdbMedia
import com.pelmetec.player.data.model.TmdbMovieDetail
import com.pelmetec.player.data.model.TmdbSeasonDetail
import com.pelmetec.player.data.model.TmdbTvDetail
import com.pelmetec.player.data.model.TraktAccount
import com.pelmetec.player.data.model.WatchHistory
import com.pelmetec.player.data.model.WatchProgress
import com.pelmetec.player.data.model.WatchlistItem
import com.pelmetec.player.data.remote.SupabaseAuthSession
import com.pelmetec.player.data.remote.SupabaseClient
import com.pelmetec.player.data.remote.SupabaseLibraryItem
import com.pelmetec.player.data.remote.SupabaseProfile
import com.pelmetec.player.data.repository.PelmeTecRepository
import com.pelmetec.player.data.repository.trackCandleEvent
import com.pelmetec.player.update.AppUpdateManager
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The opt-in covers flatMapLatest, which the library flows use. Build the class through Factory,
 * because the constructor needs a repository.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class PelmeTecViewModel(
    application: Application,
    val repository: PelmeTecRepository
) : AndroidViewModel(application) {

    // --- Rows ---
    internal val _trendingInPelmeTecState = MutableStateFlow<UiState<List<TmdbMedia>>>(UiState.Loading)
    /**
     * Row states start as Loading. loadDiscoveryRow only ever writes Success, falling back to
     * built-in titles, so a row using it never shows an error.
     */
    val trendingInPelmeTecState: StateFlow<UiState<List<TmdbMedia>>> = _trendingInPelmeTecState.asStateFlow()
    internal val _spotlightState = MutableStateFlow<UiState<List<TmdbMedia>>>(UiState.Loading)
    val spotlightState: StateFlow<UiState<List<TmdbMedia>>> = _spotlightState.asStateFlow()
    internal val _trendingMoviesState = MutableStateFlow<UiState<List<TmdbMedia>>>(UiState.Loading)
    val trendingMoviesState: StateFlow<UiState<List<TmdbMedia>>> = _trendingMoviesState.asStateFlow()
    internal val _trendingTvState = MutableStateFlow<UiState<List<TmdbMedia>>>(UiState.Loading)
    val trendingTvState: StateFlow<UiState<List<TmdbMedia>>> = _trendingTvState.asStateFlow()
    internal val _topRatedMoviesState = MutableStateFlow<UiState<List<TmdbMedia>>>(UiState.Loading)
    val topRatedMoviesState: StateFlow<UiState<List<TmdbMedia>>> = _topRatedMoviesState.asStateFlow()
    internal val _topRatedSeriesState = MutableStateFlow<UiState<List<TmdbMedia>>>(UiState.Loading)
    val topRatedSeriesState: StateFlow<UiState<List<TmdbMedia>>> = _topRatedSeriesState.asStateFlow()
    internal val _airingTodayState = MutableStateFlow<UiState<List<TmdbMedia>>>(UiState.Loading)
    val airingTodayState: StateFlow<UiState<List<TmdbMedia>>> = _airingTodayState.asStateFlow()
    internal val _netflixState = MutableStateFlow<UiState<List<TmdbMedia>>>(UiState.Loading)
    val netflixState: StateFlow<UiState<List<TmdbMedia>>> = _netflixState.asStateFlow()
    internal val _hboState = MutableStateFlow<UiState<List<TmdbMedia>>>(UiState.Loading)
    val hboState: StateFlow<UiState<List<TmdbMedia>>> = _hboState.asStateFlow()
    internal val _primeState = MutableStateFlow<UiState<List<TmdbMedia>>>(UiState.Loading)
    val primeState: StateFlow<UiState<List<TmdbMedia>>> = _primeState.asStateFlow()
    internal val _indianMoviesState = MutableStateFlow<UiState<List<TmdbMedia>>>(UiState.Loading)
    val indianMoviesState: StateFlow<UiState<List<TmdbMedia>>> = _indianMoviesState.asStateFlow()
    internal val _actionState = MutableStateFlow<UiState<List<TmdbMedia>>>(UiState.Loading)
    val actionState: StateFlow<UiState<List<TmdbMedia>>> = _actionState.asStateFlow()
    internal val _comedyState = MutableStateFlow<UiState<List<TmdbMedia>>>(UiState.Loading)
    val comedyState: StateFlow<UiState<List<TmdbMedia>>> = _comedyState.asStateFlow()
    internal val _sciFiState = MutableStateFlow<UiState<List<TmdbMedia>>>(UiState.Loading)
    val sciFiState: StateFlow<UiState<List<TmdbMedia>>> = _sciFiState.asStateFlow()
    internal val _isRefreshing = MutableStateFlow(false)
    /**
     * True only while refreshData is running loadRows.
     */
    val isRefreshing: StateFlow<Boolean> = _isRefreshing.asStateFlow()

    // --- Search ---
    internal val _searchState = MutableStateFlow<UiState<List<TmdbMedia>>>(UiState.Success(emptyList()))
    /**
     * Starts as an empty Success rather than Loading, so before any query the screen has no
     * results and no spinner state.
     */
    val searchState: StateFlow<UiState<List<TmdbMedia>>> = _searchState.asStateFlow()
    /**
     * The current search coroutine; triggerSearch cancels it before launching the next, so an
     * older query is cancelled once a newer one starts.
     */
    private var searchJob: Job? = null

    // --- Account ---
    internal val _isLoggedIn = MutableStateFlow(false)
    val isLoggedIn: StateFlow<Boolean> = _isLoggedIn.asStateFlow()
    internal val _isAuthLoading = MutableStateFlow(false)
    val isAuthLoading: StateFlow<Boolean> = _isAuthLoading.asStateFlow()
    internal val _loginError = MutableStateFlow<String?>(null)
    val loginError: StateFlow<String?> = _loginError.asStateFlow()
    internal val _signupError = MutableStateFlow<String?>(null)
    val signupError: StateFlow<String?> = _signupError.asStateFlow()
    internal val _syncStatus = MutableStateFlow("idle")
    /**
     * Takes the values "idle", "syncing" and "error" from syncWithSupabase; signOut resets it to
     * "idle".
     */
    val syncStatus: StateFlow<String> = _syncStatus.asStateFlow()
    internal val _userName = MutableStateFlow("Guest")
    /**
     * Defaults to "Guest" and is restored from the display_name preference in init.
     */
    val userName: StateFlow<String> = _userName.asStateFlow()
    internal val _currentProfile = MutableStateFlow<SupabaseProfile?>(null)
    val currentProfile: StateFlow<SupabaseProfile?> = _currentProfile.asStateFlow()
    internal val _currentSession = MutableStateFlow<SupabaseAuthSession?>(null)
    val currentSession: StateFlow<SupabaseAuthSession?> = _currentSession.asStateFlow()
    internal val _emailAvailability = MutableStateFlow<Boolean?>(null)
    /**
     * null means no check has reported yet for the current input.
     */
    val emailAvailability: StateFlow<Boolean?> = _emailAvailability.asStateFlow()
    internal val _usernameAvailability = MutableStateFlow<Boolean?>(null)
    val usernameAvailability: StateFlow<Boolean?> = _usernameAvailability.asStateFlow()
    /**
     * The pending availability check, kept so each new keystroke can cancel the previous one.
     */
    private var availabilityJob: Job? = null

    // --- Servers ---
    internal val _activeServer = MutableStateFlow<CustomServer?>(null)
    val activeServer: StateFlow<CustomServer?> = _activeServer.asStateFlow()
    /**
     * Shared eagerly, so it starts as an empty list until Room first emits.
     */
    val servers: StateFlow<List<CustomServer>> = repository.getAllServersFlow()
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    // --- App update ---
    internal val _appUpdateState = MutableStateFlow(AppUpdateUiState())
    val appUpdateState: StateFlow<AppUpdateUiState> = _appUpdateState.asStateFlow()
    /**
     * Read synchronously from the "app_update" preferences at construction, defaulting to true
     * when never set.
     */
    internal val _autoUpdateEnabled = MutableStateFlow(
        application.getSharedPreferences("app_update", Context.MODE_PRIVATE).getBoolean("auto_update_enabled", true)
    )
    val autoUpdateEnabled: StateFlow<Boolean> = _autoUpdateEnabled.asStateFlow()
    /**
     * Set by checkForUpdate and read by downloadUpdate; null means no newer version is known, so a
     * download request does nothing.
     */
    private var pendingUpdate: AppUpdateManager.UpdateInfo? = null

    // --- Library of the current user id ---
    internal val guestUserId = "local_user"
    /**
     * Keys of items already sent for repair. add returns false for a key already present, so each
     * item is repaired at most once per ViewModel, even if that repair fails. The set is
     * thread-safe because flow callbacks and repair coroutines both touch it.
     */
    internal val repairedItems: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /**
     * A snapshot at call time; signed-out users read and write library rows under guestUserId.
     */
    internal fun currentLocalUserId(): String = _currentSession.value?.user?.id ?: guestUserId

    /**
     * distinctUntilChanged stops a session refresh for the same user from restarting every library
     * query; only a real change of id, including to or from the guest id, switches them.
     */
    private val userIdFlow: Flow<String> =
        PelmeTecViewModelUserIdMap(_currentSession.map { it?.user?.id }, this).distinctUntilChanged()

    /**
     * flatMapLatest cancels the previous user's progress query when the id changes. Started
     * eagerly in viewModelScope, so it stays live for the ViewModel's whole life.
     */
    val continueWatching: StateFlow<List<WatchProgress>> = PelmeTecViewModelContinueWatchingMap(
        userIdFlow.flatMapLatest { id -> flow { PelmeTecViewModelProgressFlatMapLatest(this@PelmeTecViewModel)(this, id) } }
    ).onEach { list -> list.forEach { repairProgressIfNeeded(it) } }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * Sorted newest-first by watchedAt before DistinctWatchHistoryFlow, and every emitted row is
     * checked for a missing title or poster.
     */
    val watchHistory: StateFlow<List<WatchHistory>> = DistinctWatchHistoryFlow(
        userIdFlow.flatMapLatest { id -> flow { PelmeTecViewModelHistoryFlatMapLatest(this@PelmeTecViewModel)(this, id) } }
            .map { it.sortedWith(WatchHistoryByWatchedAtDescending()) }
    ).onEach { list -> list.forEach { repairHistoryIfNeeded(it) } }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * Each item missing a title, poster or backdrop is repaired once, keyed by its row id.
     */
    val watchlist: StateFlow<List<WatchlistItem>> =
        userIdFlow.flatMapLatest { id -> flow { PelmeTecViewModelWatchlistFlatMapLatest(this@PelmeTecViewModel)(this, id) } }
            .onEach { list -> list.forEach { repairWatchlistIfNeeded(it) } }
            .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * Starts as null and follows the current user id like the other library flows.
     */
    val traktAccount: StateFlow<TraktAccount?> =
        userIdFlow.flatMapLatest { id -> flow { PelmeTecViewModelTraktAccountFlatMapLatest(this@PelmeTecViewModel)(this, id) } }
            .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    // "All" followed by the genre names getGenreId knows
    private val movieGenreIds = linkedMapOf(
        "Action" to 28, "Adventure" to 12, "Animation" to 16, "Comedy" to 35, "Crime" to 80,
        "Documentary" to 99, "Drama" to 18, "Family" to 10751, "Fantasy" to 14, "History" to 36,
        "Horror" to 27, "Mystery" to 9648, "Romance" to 10749, "Sci-Fi" to 878, "Thriller" to 53,
        "War" to 10752, "Western" to 37
    )
    /**
     * Several names share an id (Action and Adventure, Fantasy and Sci-Fi), so those TV filters
     * return the same results. History, Horror, Romance and Thriller are absent, so getGenreId
     * gives null for them on TV.
     */
    private val tvGenreIds = mapOf(
        "Action" to 10759, "Adventure" to 10759, "Animation" to 16, "Comedy" to 35, "Crime" to 80,
        "Documentary" to 99, "Drama" to 18, "Family" to 10751, "Fantasy" to 10765, "Mystery" to 9648,
        "Sci-Fi" to 10765, "War" to 10768, "Western" to 37
    )
    /**
     * linkedMapOf keeps insertion order, so the list is always "All", then "Action" through
     * "Western". "All" is in neither map, so it resolves to no genre id.
     */
    val searchGenres: List<String> = listOf("All") + movieGenreIds.keys

    /**
     * The property initializers above run first, so the library flows already exist when the
     * stored session is applied here.
     */
    init {
        // The same preferences file that updateSessionInPrefsAndState writes and signOut clears.
        val prefs = application.getSharedPreferences("supabase_auth", Context.MODE_PRIVATE)
        _userName.value = prefs.getString("display_name", null) ?: "Guest"
        // Corrupt or unreadable JSON becomes null through runCatching, so the app starts signed
        // out instead of crashing.
        val storedSession = prefs.getString("cs_supabase_auth_session", null)?.let {
            runCatching { SupabaseClient.moshi.adapter(SupabaseAuthSession::class.java).fromJson(it) }.getOrNull()
        }
        // The user counts as logged in with the stored session right away; refreshSession then
        // runs in the background.
        if (storedSession != null) {
            _currentSession.value = storedSession
            _isLoggedIn.value = true
            viewModelScope.launch { refreshSession(storedSession, prefs) }
        }
        // Runs in its own coroutine, so init returns without waiting for any row.
        viewModelScope.launch { loadRows() }
        // Seeding finishes before collection starts, because both run in order in one coroutine.
        // collect then runs for as long as the server flow lives.
        viewModelScope.launch {
            runLibraryWrite { repository.seedDefaultServersIfNeeded() }
            repository.getAllServersFlow().collect(ActiveServerCollector(this@PelmeTecViewModel))
        }
        // Update checks at startup happen only when the auto-update preference is on.
        if (_autoUpdateEnabled.value) checkForUpdate()
    }

    // --- Rows ---

    internal suspend fun loadDiscoveryRow(
        state: MutableStateFlow<UiState<List<TmdbMedia>>>,
        fallbackTitles: List<TmdbMedia>,
        fetcher: suspend () -> List<TmdbMedia>
    ) {
        // Fetcher failures never reach the caller: an empty list or a thrown exception both fall
        // back to the built-in titles.
        try {
            // An empty answer shows the built-in titles too.
            state.value = UiState.Success(fetcher().ifEmpty { fallbackTitles })
        } catch (e: CancellationException) {
            // CancellationException extends Exception, so without this rethrow a cancelled row
            // would write fallback titles instead of stopping.
            throw e
        } catch (_: Exception) {
            state.value = UiState.Success(fallbackTitles)
        }
    }

    /**
     * coroutineScope returns only after all fourteen child loads finish. Under structured
     * concurrency, an uncaught failure in one child cancels the others and is rethrown.
     */
    private suspend fun loadRows() {
        coroutineScope {
            // The combined row falls back to all 14 built-in titles, movies first and then series.
            launch { loadDiscoveryRow(_trendingInPelmeTecState, fallbackMovieTitles() + fallbackTvTitles()) { loadTrendingInPelmeTec() } }
            launch { loadDiscoveryRow(_spotlightState, fallbackMovieTitles()) { loadTrendingAll() } }
            launch { fetchTrendingMovies() }
            launch { fetchTrendingTv() }
            launch { loadTopRatedMoviesRow() }
            launch { loadTopRatedSeriesRow() }
            launch { loadAiringTodayRow() }
            launch { loadNetflixDiscovery() }
            launch { loadHboRow() }
            launch { loadPrimeTvRow() }
            launch { loadIndianMoviesRow() }
            launch { loadActionDiscovery() }
            launch { loadComedyDiscovery() }
            launch { loadSciFiDiscovery() }
        }
    }

    /**
     * Clears the repository cache before reloading, then lowers isRefreshing only after every row
     * has finished.
     */
    fun refreshData() {
        viewModelScope.launch {
            _isRefreshing.value = true
            repository.clearCache()
            loadRows()
            _isRefreshing.value = false
        }
    }

    /**
     * Eight fixed movie entries with mediaType already "movie", so formattedMediaType never has to
     * infer it.
     */
    internal fun fallbackMovieTitles(): List<TmdbMedia> = listOf(
        TmdbMedia(id = 278, title = "The Shawshank Redemption", posterPath = "/q6y0Go1tsGEsmtFryDOJo3dEmqu.jpg", releaseDate = "1994-09-23", mediaType = "movie", voteAverage = 8.7),
        TmdbMedia(id = 238, title = "The Godfather", posterPath = "/3bhkrj58Vtu7enYsRolD1fZdja1.jpg", releaseDate = "1972-03-14", mediaType = "movie", voteAverage = 8.7),
        TmdbMedia(id = 155, title = "The Dark Knight", posterPath = "/qJ2tW6WMUDux911r6m7haRef0WH.jpg", releaseDate = "2008-07-16", mediaType = "movie", voteAverage = 8.5),
        TmdbMedia(id = 27205, title = "Inception", posterPath = "/oYuLEt3zVCKq57qu2F8dT7NIa6f.jpg", releaseDate = "2010-07-15", mediaType = "movie", voteAverage = 8.4),
        TmdbMedia(id = 157336, title = "Interstellar", posterPath = "/gEU2QniE6E77NI6lCU6MxlNBvIx.jpg", releaseDate = "2014-11-05", mediaType = "movie", voteAverage = 8.4),
        TmdbMedia(id = 550, title = "Fight Club", posterPath = "/pB8BM7pdSp6B6Ih7QZ4DrQ3PmJK.jpg", releaseDate = "1999-10-15", mediaType = "movie", voteAverage = 8.4),
        TmdbMedia(id = 680, title = "Pulp Fiction", posterPath = "/d5iIlFn5s0ImszYzBPb8JPIfbXD.jpg", releaseDate = "1994-09-10", mediaType = "movie", voteAverage = 8.5),
        TmdbMedia(id = 603, title = "The Matrix", posterPath = "/f89U3ADr1oiB1s9GkdPOEpXUk5H.jpg", releaseDate = "1999-03-31", mediaType = "movie", voteAverage = 8.2)
    )

    /**
     * Six fixed series entries; they set name and firstAirDate rather than title, and mediaType is
     * "tv".
     */
    internal fun fallbackTvTitles(): List<TmdbMedia> = listOf(
        TmdbMedia(id = 1396, name = "Breaking Bad", posterPath = "/ggFHVNu6YYI5L9pCfOacjizRGt.jpg", firstAirDate = "2008-01-20", mediaType = "tv", voteAverage = 8.9),
        TmdbMedia(id = 1399, name = "Game of Thrones", posterPath = "/1XS1oqL89opfnbLl8WnZY1O1uJx.jpg", firstAirDate = "2011-04-17", mediaType = "tv", voteAverage = 8.5),
        TmdbMedia(id = 66732, name = "Stranger Things", posterPath = "/49WJfeN0moxb9IPfGn8AIqMGskD.jpg", firstAirDate = "2016-07-15", mediaType = "tv", voteAverage = 8.6),
        TmdbMedia(id = 1668, name = "Friends", posterPath = "/f496cm9enuEsZkSPzCwnTESEK5s.jpg", firstAirDate = "1994-09-22", mediaType = "tv", voteAverage = 8.4),
        TmdbMedia(id = 2316, name = "The Office", posterPath = "/7DJKHzAi83BmQrWLrYYOqcoKfhR.jpg", firstAirDate = "2005-03-24", mediaType = "tv", voteAverage = 8.6),
        TmdbMedia(id = 100088, name = "The Last of Us", posterPath = "/uKvVjHNqB5VmOrdxqAt2F7J78ED.jpg", firstAirDate = "2023-01-15", mediaType = "tv", voteAverage = 8.6)
    )

    // --- Search ---

    fun triggerSearch(query: String, mediaType: String, genre: String, sort: String, year: String) {
        // Cancels the previous search first, so its coroutine is cancelled before the new one
        // starts.
        searchJob?.cancel()
        searchJob = viewModelScope.launch { triggerSearchCoroutine(query, mediaType, genre, sort, year) }
    }

    /**
     * Looks the genre up in the map for the chosen media type. Examples: ("Sci-Fi", true) gives
     * 878, and ("Horror", false) or "All" gives null.
     */
    internal fun getGenreId(genre: String, isMovie: Boolean): Int? =
        if (isMovie) movieGenreIds[genre] else tvGenreIds[genre]

    // People and other non-title results can't be played.
    internal fun isPlayableSearchResult(media: TmdbMedia): Boolean =
        media.id > 0 && (media.mediaType == null || media.mediaType == "movie" || media.mediaType == "tv")

    // --- Library ---

    private fun repairProgressIfNeeded(progress: WatchProgress) {
        // Title, poster and backdrop are each checked separately, so a repair fetches only what is
        // missing.
        val needsTitle = progress.title.isNullOrBlank()
        val needsPoster = progress.posterPath.isNullOrBlank()
        val needsBackdrop = progress.backdropPath.isNullOrBlank()
        val key = "progress_${progress.id}"
        // repairedItems.add is only evaluated when something is missing, so complete items never
        // take a slot in the set.
        if ((needsTitle || needsPoster || needsBackdrop) && repairedItems.add(key)) {
            viewModelScope.launch { repairProgressMetadata(progress, needsTitle, needsPoster, needsBackdrop, key) }
        }
    }

    private fun repairHistoryIfNeeded(history: WatchHistory) {
        // WatchHistory.title is non-null here, so only blankness is checked; history tracks no
        // backdrop.
        val needsTitle = history.title.isBlank()
        val needsPoster = history.posterPath.isNullOrBlank()
        // Keyed by user, media type and TMDB id rather than the row id, so the same title is
        // repaired once per user.
        val key = "history_${history.userId}_${history.mediaType}_${history.tmdbId}"
        if ((needsTitle || needsPoster) && repairedItems.add(key)) {
            viewModelScope.launch { repairHistoryMetadata(history, needsTitle, needsPoster, key) }
        }
    }

    private fun repairWatchlistIfNeeded(item: WatchlistItem) {
        val needsTitle = item.title.isBlank()
        val needsPoster = item.posterPath.isNullOrBlank()
        val needsBackdrop = item.backdropPath.isNullOrBlank()
        // The row id already combines user, type and TMDB id, as toggleWatchlist builds it.
        val key = "watchlist_${item.id}"
        if ((needsTitle || needsPoster || needsBackdrop) && repairedItems.add(key)) {
            viewModelScope.launch { repairWatchlistMetadata(item, needsTitle, needsPoster, needsBackdrop, key) }
        }
    }

    fun deleteProgress(id: String) {
        // Deletes by the full progress row id, regardless of the current user.
        viewModelScope.launch { repository.deleteProgress(id) }
    }

    fun deleteHistoryItem(tmdbId: Int, mediaType: String) {
        // Removes the title's history under whoever is signed in at call time.
        viewModelScope.launch { repository.removeHistoryItem(currentLocalUserId(), tmdbId, mediaType) }
    }

    fun toggleWatchlist(media: TmdbMedia) {
        // User id and media type are captured before launching, so a sign-in change during the
        // coroutine does not move the write to another user.
        val userId = currentLocalUserId()
        val mediaType = media.formattedMediaType
        viewModelScope.launch {
            // first() takes one snapshot of the current row: present means remove, absent means
            // add.
            if (repository.getWatchlistItemFlow(userId, mediaType, media.id).first() != null) {
                repository.removeWatchlistItem(userId, mediaType, media.id)
            } else {
                repository.addWatchlistItem(
                    WatchlistItem(
                        id = "${userId}_${mediaType}_${media.id}",
                        userId = userId,
                        tmdbId = media.id,
                        mediaType = mediaType,
                        title = media.displayTitle,
                        posterPath = media.posterPath,
                        backdropPath = media.backdropPath,
                        addedAt = System.currentTimeMillis()
                    )
                )
            }
        }
    }

    /**
     * Re-queries whenever the user id changes, so the result follows sign-in and sign-out.
     */
    fun isInWatchlist(mediaType: String, tmdbId: Int): Flow<Boolean> = WatchlistPresenceFlow(
        userIdFlow.flatMapLatest { id -> flow { emitWatchlistItem(repository, id, mediaType, tmdbId) } }
    )

    /**
     * Upstream errors go to emitNullOnError inside catch, which ends the flow rather than throwing
     * to the collector.
     */
    fun watchProgressFlow(mediaType: String, tmdbId: Int, season: Int, episode: Int): Flow<WatchProgress?> =
        userIdFlow.flatMapLatest { id -> flow { emitWatchProgress(repository, id, mediaType, tmdbId, season, episode) } }
            .catch { emitNullOnError(it) }

    fun saveProgress(media: TmdbMedia, season: Int, episode: Int, progressSeconds: Long, durationSeconds: Long) {
        // Like toggleWatchlist, user and type are fixed before the coroutine starts.
        val userId = currentLocalUserId()
        val mediaType = media.formattedMediaType
        viewModelScope.launch {
            // The id has one row per user, title, season and episode, so saving again for the same
            // episode overwrites that row's position. percentage example: 1200 of 2400 seconds
            // gives 50.0, and a duration of 0 gives 0.0 instead of dividing by zero.
            repository.saveProgress(
                WatchProgress(
                    id = "${userId}_${mediaType}_${media.id}_${season}_$episode",
                    userId = userId,
                    tmdbId = media.id,
                    mediaType = mediaType,
                    season = season,
                    episode = episode,
                    progressSeconds = progressSeconds,
                    durationSeconds = durationSeconds,
                    percentage = if (durationSeconds > 0) progressSeconds * 100.0 / durationSeconds else 0.0,
                    updatedAt = System.currentTimeMillis(),
                    title = media.displayTitle,
                    backdropPath = media.backdropPath,
                    posterPath = media.posterPath
                )
            )
        }
    }

    fun addToHistory(media: TmdbMedia, season: Int?, episode: Int?) {
        // Season and episode may be null; the row's id is left to its default.
        val userId = currentLocalUserId()
        viewModelScope.launch {
            repository.addHistoryItem(
                WatchHistory(
                    userId = userId,
                    tmdbId = media.id,
                    mediaType = media.formattedMediaType,
                    title = media.displayTitle,
                    posterPath = media.posterPath,
                    season = season,
                    episode = episode,
                    watchedAt = System.currentTimeMillis()
                )
            )
        }
    }

    fun trackCandleEvent(event: String, media: TmdbMedia) {
        // Fire-and-forget in viewModelScope; the caller gets no result.
        viewModelScope.launch { repository.trackCandleEvent(event, media) }
    }

    // --- Details ---

    suspend fun getMovieDetails(id: Int): TmdbMovieDetail = repository.getMovieDetails(id)

    /**
     * A plain pass-through; repository exceptions reach the caller.
     */
    suspend fun getTvDetails(id: Int): TmdbTvDetail = repository.getTvDetails(id)

    /**
     * A plain pass-through for one season; failures propagate.
     */
    suspend fun getSeasonDetails(id: Int, season: Int): TmdbSeasonDetail = repository.getSeasonDetails(id, season)

    // --- Servers ---

    fun selectServer(server: CustomServer) {
        // Only changes in-memory state; nothing here persists the choice.
        _activeServer.value = server
    }

    // --- Account ---

    fun login(identifier: String, password: String) {
        // The error is cleared and loading raised before launching, so the UI reflects the attempt
        // at once. The identifier is trimmed; the password is passed as typed.
        _loginError.value = null
        _isAuthLoading.value = true
        viewModelScope.launch { resolveAndSignIn(identifier.trim(), password) }
    }

    /**
     * Name, username and email are trimmed; the password is not.
     */
    fun signUp(email: String, username: String, name: String, password: String) {
        _signupError.value = null
        _isAuthLoading.value = true
        viewModelScope.launch { signUpNewUser(email.trim(), username.trim(), name.trim(), password) }
    }

    /**
     * Debounces the check: each call cancels the pending one, so typing several characters within
     * 400 ms runs only the last check.
     */
    fun checkSignupAvailability(email: String, username: String) {
        availabilityJob?.cancel()
        availabilityJob = viewModelScope.launch {
            delay(400)
            checkAvailability(email.trim(), username.trim())
        }
    }

    /**
     * Writes the session JSON under the key init reads back. apply() saves asynchronously, while
     * the in-memory session updates immediately.
     */
    internal fun updateSessionInPrefsAndState(session: SupabaseAuthSession) {
        getApplication<Application>().getSharedPreferences("supabase_auth", Context.MODE_PRIVATE)
            .edit()
            .putString("cs_supabase_auth_session", SupabaseClient.moshi.adapter(SupabaseAuthSession::class.java).toJson(session))
            .apply()
        _currentSession.value = session
        _isLoggedIn.value = true
    }

    /**
     * Clears the stored session and display name. Setting the session to null moves the library
     * flows to the guest id; the user's local rows are not deleted here.
     */
    fun signOut() {
        getApplication<Application>().getSharedPreferences("supabase_auth", Context.MODE_PRIVATE)
            .edit().remove("cs_supabase_auth_session").remove("display_name").apply()
        _currentSession.value = null
        _isLoggedIn.value = false
        _currentProfile.value = null
        _userName.value = "Guest"
        _syncStatus.value = "idle"
    }

    fun syncNow() {
        // Runs the sync in viewModelScope; progress and failure are reported only through
        // syncStatus.
        viewModelScope.launch { syncWithSupabase() }
    }

    /** Pushes the local library to library_items, then pulls the user's rows back into Room. */
    internal suspend fun syncWithSupabase() {
        // Signed-out users are skipped silently, and syncStatus stays unchanged.
        val session = _currentSession.value ?: return
        val userId = session.user.id
        // Sent on both requests as the Authorization header value.
        val bearer = "Bearer ${session.accessToken}"
        val moshi = SupabaseClient.moshi
        _syncStatus.value = "syncing"
        try {
            val progressAdapter = moshi.adapter(WatchProgress::class.java)
            val historyAdapter = moshi.adapter(WatchHistory::class.java)
            val watchlistAdapter = moshi.adapter(WatchlistItem::class.java)

            // Each Moshi adapter's toJsonValue gives a map for these object types; the cast makes
            // it fit SupabaseLibraryItem's payload.
            @Suppress("UNCHECKED_CAST")
            val items = repository.getAllProgressFlow(userId).first().map {
                // Progress keys include season and episode, for example "tv_42_1_3", so each
                // episode is its own remote row. History and watchlist keys use only type and id.
                SupabaseLibraryItem(userId, "progress", "${it.mediaType}_${it.tmdbId}_${it.season}_${it.episode}", progressAdapter.toJsonValue(it) as Map<String, Any?>)
            } + repository.getHistoryFlow(userId).first().map {
                SupabaseLibraryItem(userId, "history", "${it.mediaType}_${it.tmdbId}", historyAdapter.toJsonValue(it) as Map<String, Any?>)
            } + repository.getWatchlistFlow(userId).first().map {
                SupabaseLibraryItem(userId, "watchlist", "${it.mediaType}_${it.tmdbId}", watchlistAdapter.toJsonValue(it) as Map<String, Any?>)
            }
            // No upsert request is sent when the local library is empty.
            if (items.isNotEmpty()) {
                SupabaseClient.apiService.upsertLibraryItems(bearerToken = bearer, items = items)
            }

            // "eq.$userId" is a PostgREST equality filter, so only this user's rows come back.
            for (item in SupabaseClient.apiService.getLibraryItems(bearer, "eq.$userId")) {
                // Rows without a payload are skipped.
                val payload = item.payload ?: continue
                runLibraryWrite {
                    // Buckets other than the three names are ignored. Every decoded row is
                    // re-owned by the session's user id before it is written.
                    when (item.bucket) {
                        "progress" -> progressAdapter.fromJsonValue(payload)?.let { repository.saveProgress(it.copy(userId = userId)) }
                        "history" -> historyAdapter.fromJsonValue(payload)?.let { repository.addHistoryItem(it.copy(id = 0, userId = userId)) }
                        "watchlist" -> watchlistAdapter.fromJsonValue(payload)?.let { repository.addWatchlistItem(it.copy(userId = userId)) }
                    }
                }
            }
            // Status returns to idle only after every pulled row is written. Any exception sets
            // "error", and rows written before it stay written.
            _syncStatus.value = "idle"
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            _syncStatus.value = "error"
        }
    }

    // --- App update ---

    fun checkForUpdate() {
        // Skips a new check while a check or download is still running.
        if (_appUpdateState.value.checking || _appUpdateState.value.downloading) return
        // Old message and error are cleared before the check starts.
        _appUpdateState.update { it.copy(checking = true, message = null, error = null) }
        viewModelScope.launch {
            try {
                val info = AppUpdateManager.checkForUpdate(getApplication())
                // Kept for downloadUpdate. A null result means the app is current, and available
                // becomes false.
                pendingUpdate = info
                _appUpdateState.update {
                    it.copy(
                        checking = false,
                        available = info != null,
                        versionName = info?.versionName,
                        message = if (info == null) "You're on the latest version." else "Version ${info.versionName} is available."
                    )
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Falls back to a fixed text when the exception has no message.
                _appUpdateState.update { it.copy(checking = false, error = e.message ?: "Update check failed") }
            }
        }
    }

    fun downloadUpdate() {
        // Does nothing until checkForUpdate has found a newer version, or while a download is
        // running.
        val info = pendingUpdate ?: return
        if (_appUpdateState.value.downloading) return
        _appUpdateState.update { it.copy(downloading = true, progressPercent = 0, message = null, error = null) }
        viewModelScope.launch {
            try {
                // Every progress callback writes its percent into the state.
                val file = AppUpdateManager.downloadUpdate(getApplication(), info) { percent ->
                    _appUpdateState.update { it.copy(progressPercent = percent) }
                }
                // installRequestId becomes a fresh nonzero timestamp on each finished download,
                // marking a new install prompt; consumeInstallPrompt sets it back to 0.
                _appUpdateState.update {
                    it.copy(
                        downloading = false,
                        progressPercent = 100,
                        downloadedFilePath = file.absolutePath,
                        installRequestId = System.currentTimeMillis(),
                        message = "Update downloaded."
                    )
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _appUpdateState.update { it.copy(downloading = false, error = e.message ?: "Update download failed") }
            }
        }
    }

    fun consumeInstallPrompt() {
        // Resetting to 0 marks the install prompt as handled.
        _appUpdateState.update { it.copy(installRequestId = 0L) }
    }

    /**
     * Saves the choice and updates state. It does not run a check now; the next init reads the
     * saved value.
     */
    fun setAutoUpdateEnabled(enabled: Boolean) {
        getApplication<Application>().getSharedPreferences("app_update", Context.MODE_PRIVATE)
            .edit().putBoolean("auto_update_enabled", enabled).apply()
        _autoUpdateEnabled.value = enabled
    }

    /**
     * Needed because the default ViewModel factory cannot pass the repository argument.
     */
    class Factory(
        private val application: Application,
        private val repository: PelmeTecRepository
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Accepts PelmeTecViewModel or any supertype of it; the unchecked cast is safe under
            // that test.
            if (modelClass.isAssignableFrom(PelmeTecViewModel::class.java)) {
                return PelmeTecViewModel(application, repository) as T
            }
            // Any other requested class fails fast, with its name in the message.
            throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
        }
    }
}
