/*
 * Builds the home screen: a pager of HomeTab pages under a top bar and a bottom navigation bar,
 * with a details overlay drawn above them. Every page shares one selectedMediaForDetails state.
 * Tapping a card writes a title into that state, and a non-null value draws MediaDetails over the
 * whole Scaffold until Back or Close sets it to null again. Row contents come from the view
 * model's StateFlows of UiState, each collected inside its own lazy item. Playback and watch-party
 * joins are handed to the caller through the onPlay and onContinueWatching callbacks.
 */
package com.pelmetec.player.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.BookmarkBorder
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.takeOrElse
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.pelmetec.player.data.model.TmdbMedia
import com.pelmetec.player.data.model.WatchHistory
import com.pelmetec.player.data.model.WatchProgress
import com.pelmetec.player.data.remote.PublicWatchPartyRoom
import com.pelmetec.player.data.remote.WatchPartyClient
import com.pelmetec.player.data.remote.WatchPartyMedia
import com.pelmetec.player.ui.PelmeTecViewModel
import com.pelmetec.player.ui.UiState
import com.pelmetec.player.ui.theme.TextGray
import com.pelmetec.player.ui.theme.candleOrange
import com.pelmetec.player.ui.theme.surfaceDark
import java.util.Locale
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Poster and backdrop paths are appended to this TMDB image prefix as they are, with no separator
 * added in between.
 */
private const val TMDB_IMAGE_BASE_URL = "https://image.tmdb.org/t/p/w500"

/**
 * This 12dp rounded shape is shared by the cards, the spotlight tiles and the party rows. It is
 * internal, so other files in the module can clip to it too.
 */
internal val Shape12 = RoundedCornerShape(12.dp)

/**
 * Home: the [HomeTab] pages in a pager with a bottom bar, an account button, and the details of the
 * title in selectedMediaForDetails drawn over them.
 */
@Composable
fun HomeScreen(
    viewModel: PelmeTecViewModel,
    onPlayMovie: (Int) -> Unit,
    onPlayTv: (Int, Int, Int) -> Unit,
    onContinueWatching: (String, Int, Int, Int, String) -> Unit,
    onOpenLogin: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Pager page numbers are positions in this list, so when(tabs[page]) picks the page in
    // declaration order and the bottom bar shows the tabs in that same order.
    val tabs = HomeTab.entries
    // The page count lambda is read from tabs, so adding a HomeTab entry adds a page with no other
    // change here.
    val pagerState = rememberPagerState { tabs.size }
    val scope = rememberCoroutineScope()
    // This state is hoisted here so every page and the overlay share it. It is held with remember,
    // not rememberSaveable, so it starts as null each time HomeScreen enters composition.
    val selectedMediaForDetails = remember { mutableStateOf<TmdbMedia?>(null) }

    // A Box is used so that MediaDetails, composed after the Scaffold, stacks on top of it.
    Box(modifier) {
        Scaffold(
            containerColor = Color.Black,
            topBar = {
                Row(
                    modifier = Modifier.fillMaxWidth().statusBarsPadding().padding(start = 16.dp, end = 4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text("PelmeTec", color = candleOrange, fontSize = 22.sp, fontWeight = FontWeight.Black)
                    // The weighted spacer takes all the free width, which pushes the account
                    // button to the end of the row.
                    Spacer(Modifier.weight(1f))
                    IconButton(onClick = onOpenLogin) {
                        Icon(Icons.Default.AccountCircle, contentDescription = "Account", tint = Color.White)
                    }
                }
            },
            bottomBar = {
                NavigationBar(containerColor = surfaceDark) {
                    // Each item is selected when the pager's current page matches its index. A
                    // click starts the page change inside scope.launch, so the click handler
                    // returns at once.
                    tabs.forEachIndexed { idx, tab ->
                        NavigationBarItem(
                            selected = pagerState.currentPage == idx,
                            onClick = { scope.launch { scrollToPage(pagerState, idx) } },
                            icon = { Icon(tab.icon, contentDescription = null) },
                            label = { Text(tab.title, fontSize = 10.sp, maxLines = 1) }
                        )
                    }
                }
            }
        ) { padding ->
            HorizontalPager(state = pagerState, modifier = Modifier.padding(padding).fillMaxSize()) { page ->
                when (tabs[page]) {
                    // The Home page receives all the playback callbacks because it has the
                    // continue-watching, history and ranked rows.
                    HomeTab.Home -> HomeTabPage(viewModel, selectedMediaForDetails, onPlayMovie, onPlayTv, onContinueWatching)
                    // The lambda passed to RowsPage fills each row's LazyRow from that row's
                    // deduplicated list, typed as List<Any>.
                    HomeTab.Movies -> RowsPage(
                        "moviesList",
                        listOf(
                            "Trending Movies" to viewModel.trendingMoviesState,
                            "Top Rated Movies" to viewModel.topRatedMoviesState,
                            "Action" to viewModel.actionState,
                            "Comedy" to viewModel.comedyState,
                            "Sci-Fi" to viewModel.sciFiState,
                            "Indian Movies" to viewModel.indianMoviesState
                        )
                    ) { list ->
                        val content = HomeMovieItemContent(list, selectedMediaForDetails)
                        // The key lambda casts each entry to TmdbMedia and uses its id, so every
                        // entry in a movie row must be a TmdbMedia.
                        items(
                            list.size,
                            key = HomeItemKey({ (it as TmdbMedia).id }, list),
                            contentType = HomeMovieItemContentType({ "media_card" }, list)
                        ) { index -> content(this, index) }
                    }
                    // This page is built the same way as Movies but uses the series content, key
                    // and content-type helpers.
                    HomeTab.Series -> RowsPage(
                        "seriesList",
                        listOf(
                            "Trending Series" to viewModel.trendingTvState,
                            "Top Rated Series" to viewModel.topRatedSeriesState,
                            "Airing Today" to viewModel.airingTodayState,
                            "Netflix" to viewModel.netflixState,
                            "HBO Max" to viewModel.hboState,
                            "Prime Video" to viewModel.primeState
                        )
                    ) { list ->
                        val content = HomeSeriesItemContent(list, selectedMediaForDetails)
                        items(
                            list.size,
                            key = HomeSeriesItemKey({ (it as TmdbMedia).id }, list),
                            contentType = HomeSeriesItemContentType({ "media_card" }, list)
                        ) { index -> content(this, index) }
                    }
                    // Search and Saved also get selectedMediaForDetails, so a result or a saved
                    // title opens the same overlay.
                    HomeTab.Search -> SearchPage(viewModel, selectedMediaForDetails)
                    // Party receives only onContinueWatching, whose last argument carries the room
                    // id when the user joins.
                    HomeTab.Party -> PartyPage(onContinueWatching)
                    HomeTab.Saved -> WatchListPage(viewModel, selectedMediaForDetails)
                }
            }
        }

        // The overlay is composed only while a title is selected, and MediaDetails fills the
        // screen with a black background, so it hides the pager.
        selectedMediaForDetails.value?.let { media ->
            MediaDetails(media, viewModel, selectedMediaForDetails, onPlayMovie, onPlayTv)
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun HomeTabPage(
    viewModel: PelmeTecViewModel,
    selectedMediaForDetails: MutableState<TmdbMedia?>,
    onPlayMovie: (Int) -> Unit,
    onPlayTv: (Int, Int, Int) -> Unit,
    onContinueWatching: (String, Int, Int, Int, String) -> Unit,
) {
    // This scope is tied to the page's composition, so a refresh started here is cancelled if the
    // page leaves composition.
    val scope = rememberCoroutineScope()
    // onRefresh sets this state to true and hands the same state to refreshAfterDelay.
    val isRefreshing = remember { mutableStateOf(false) }
    // The value is "All" or a platform name, and it must match a row title exactly for the filter
    // below to keep that row.
    val selectedPlatform = remember { mutableStateOf("All") }
    // The list is remembered, so PlatformItemContent and the keys get the same list on every
    // recomposition.
    val platforms = remember { listOf("All", "Netflix", "HBO Max", "Prime Video") }
    val spotlight by viewModel.spotlightState.collectAsState()
    val ranked by viewModel.trendingInPelmeTecState.collectAsState()
    // continueWatching and history come from view-model flows, so a change to either recomposes
    // this page and can show or hide its section.
    val continueWatching by viewModel.continueWatching.collectAsState()
    val history by viewModel.watchHistory.collectAsState()
    // These lambdas are remembered with no keys, so they keep the onContinueWatching from the
    // first composition. They pass an empty room argument, where the party page passes a room id.
    val onWatchMovie = remember { { progress: WatchProgress -> onContinueWatching(progress.mediaType, progress.tmdbId, progress.season, progress.episode, "") } }
    // A null season or episode falls back to 1. For example, (media, null, 3) starts playback at
    // season 1, episode 3.
    val onWatchTv = remember { { media: TmdbMedia, season: Int?, episode: Int? -> onContinueWatching(media.formattedMediaType, media.id, season ?: 1, episode ?: 1, "") } }
    // detailTrigger opens the overlay for a ranked title by storing it in the shared state.
    val detailTrigger = remember { { media: TmdbMedia -> selectedMediaForDetails.value = media } }
    // Each platform chip narrows the rows to that platform's row; "All" shows every row.
    val rows = listOf(
        "Trending Movies" to viewModel.trendingMoviesState,
        "Trending Series" to viewModel.trendingTvState,
        "Top Rated Movies" to viewModel.topRatedMoviesState,
        "Top Rated Series" to viewModel.topRatedSeriesState,
        "Airing Today" to viewModel.airingTodayState,
        "Netflix" to viewModel.netflixState,
        "HBO Max" to viewModel.hboState,
        "Prime Video" to viewModel.primeState,
        "Indian Movies" to viewModel.indianMoviesState,
        "Action" to viewModel.actionState,
        "Comedy" to viewModel.comedyState,
        "Sci-Fi" to viewModel.sciFiState
    ).filter { selectedPlatform.value == "All" || it.first == selectedPlatform.value }

    // The pull indicator spins while isRefreshing is true, and only a pull can set it to true.
    PullToRefreshBox(
        isRefreshing = isRefreshing.value,
        onRefresh = {
            isRefreshing.value = true
            scope.launch { refreshAfterDelay(viewModel, isRefreshing) }
        },
        modifier = Modifier.fillMaxSize()
    ) {
        // Items are keyed, so the rows that are shown only sometimes can appear or vanish without
        // other items losing their state.
        LazyColumn(Modifier.fillMaxSize().testTag("homeList"), contentPadding = PaddingValues(bottom = 16.dp)) {
            // Spotlight draws nothing while trending is loading, has failed or is empty, so this
            // item can take no space.
            item(key = "spotlight") { Spotlight(spotlight, selectedMediaForDetails) }
            item(key = "platforms") {
                LazyRow(contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Tapping a chip writes to selectedPlatform, and that rebuilds rows through
                    // the filter above.
                    val content = PlatformItemContent(platforms, selectedPlatform)
                    items(
                        platforms.size,
                        key = PlatformItemKey({ it }, platforms),
                        contentType = PlatformItemContentType(PlatformItemNoKey, platforms)
                    ) { index -> content(this, index) }
                }
            }
            // The whole section is left out when there is no progress, so an empty header never
            // shows.
            if (continueWatching.isNotEmpty()) {
                item(key = "continue") {
                    Section("Continue Watching") {
                        val list = continueWatching
                        LazyRow(Modifier.testTag("continueRow"), contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                            val content = ContinueWatchingItemContent(list, onWatchMovie, onWatchTv, viewModel)
                            items(
                                list.size,
                                key = HomeScreenItemKey({ it.id }, list),
                                contentType = HomeScreenItemContentType({ "continue_card" }, list)
                            ) { index -> content(this, index) }
                        }
                    }
                }
            }
            if (history.isNotEmpty()) {
                item(key = "history") {
                    Section("History") {
                        // The list is widened to List<Any> for the history helpers. The play
                        // callbacks get untyped values and cast them to Int, so a non-Int value
                        // throws ClassCastException.
                        val list: List<Any> = history
                        LazyRow(Modifier.testTag("historyRow"), contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                            val content = HomeHistoryItemContent(
                                list,
                                { id -> onPlayMovie(id as Int) },
                                { id, season, episode -> onPlayTv(id as Int, season as Int, episode as Int) },
                                viewModel
                            )
                            items(
                                list.size,
                                key = HomeHistoryItemKey({ (it as WatchHistory).let { h -> "${h.mediaType}_${h.tmdbId}_${h.id}" } }, list),
                                contentType = HomeHistoryItemContentType({ "history_card" }, list)
                            ) { index -> content(this, index) }
                        }
                    }
                }
            }
            // The ranked row shows only under "All", so choosing a platform chip hides it along
            // with the other rows.
            if (selectedPlatform.value == "All") {
                item(key = "ranked") {
                    // The app's own trending feed is the ranked row.
                    MediaRow("Trending in PelmeTec", ranked) { list ->
                        val ranks = list.take(10)
                        val content = CategoryRowItem(ranks, detailTrigger, onPlayMovie, onPlayTv, showRank = true)
                        items(
                            ranks.size,
                            key = CategoryRowItemKey({ _, media -> (media as TmdbMedia).let { "${it.formattedMediaType}_${it.id}" } }, ranks),
                            contentType = CategoryRowContentType(ranks)
                        ) { index -> content(this, index) }
                    }
                }
            }
            // Each row's flow is collected inside its own item, so an update to one row recomposes
            // only that item. The titles double as keys and are all distinct.
            rows.forEach { (title, flow) ->
                item(key = title) {
                    val state by flow.collectAsState()
                    MediaRow(title, state) { list ->
                        val content = MediaItemContent(list, selectedMediaForDetails)
                        items(
                            list.size,
                            key = MediaItemKey({ "${it.formattedMediaType}_${it.id}" }, list),
                            contentType = MediaItemContentType({ "media_card" }, list)
                        ) { index -> content(this, index) }
                    }
                }
            }
        }
    }
}

@Composable
private fun Spotlight(state: UiState<List<TmdbMedia>>, selectedMediaForDetails: MutableState<TmdbMedia?>) {
    // A state other than Success becomes an empty list, and only the first five titles are used.
    val media = (state as? UiState.Success)?.data.orEmpty().take(5)
    if (media.isEmpty()) return
    // remember compares its key with equals, so the mapping runs again only when the five titles
    // change, not on every recomposition.
    val spotlight = remember(media) {
        media.map {
            SpotlightItem(
                title = it.displayTitle,
                description = it.overview.orEmpty(),
                mediaType = it.formattedMediaType,
                rating = String.format(Locale.US, "%.1f", it.voteAverage ?: 0.0),
                year = it.releaseYear.orEmpty(),
                backdropPath = it.backdropPath.orEmpty(),
                posterPath = it.posterPath,
                tmdbId = it.id
            )
        }
    }
    LazyRow(contentPadding = PaddingValues(16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        items(spotlight.size) { index ->
            val item = spotlight[index]
            // The click opens media[index], the original TmdbMedia, not the SpotlightItem, so the
            // overlay gets every field of that title.
            val onClick = remember(item) { HomeSelectMediaClick(media[index], selectedMediaForDetails) }
            Box(
                Modifier.width(300.dp).height(170.dp).clip(Shape12).background(surfaceDark).clickable(onClick = onClick)
            ) {
                // The backdrop is used first, then the poster. If both are blank, no image is
                // loaded and the tile shows only its surface color and the text.
                val image = item.backdropPath.ifBlank { item.posterPath.orEmpty() }
                if (image.isNotBlank()) {
                    AsyncImage(
                        model = TMDB_IMAGE_BASE_URL + image,
                        contentDescription = null,
                        contentScale = ContentScale.Crop,
                        modifier = Modifier.fillMaxSize()
                    )
                }
                // The text sits on a 55% black strip so it stays readable over bright backdrops.
                Column(Modifier.align(Alignment.BottomStart).fillMaxWidth().background(Color.Black.copy(alpha = 0.55f)).padding(10.dp)) {
                    Text(item.title, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    Text("★ ${item.rating}  ${item.year}", color = candleOrange, fontSize = 12.sp)
                    Text(item.description, color = TextGray, fontSize = 11.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
                }
            }
        }
    }
}

@Composable
private fun Section(title: String, content: @Composable () -> Unit) {
    // Section puts a bold title above any content and adds vertical padding around both.
    Column(Modifier.padding(vertical = 8.dp)) {
        Text(
            title,
            color = Color.White,
            fontSize = 17.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(start = 16.dp, end = 16.dp, bottom = 8.dp)
        )
        content()
    }
}

/** A titled row of one of the view model's row states; rowItems fills the LazyRow with its titles. */
@Composable
private fun MediaRow(title: String, state: UiState<List<TmdbMedia>>, rowItems: LazyListScope.(List<TmdbMedia>) -> Unit) {
    // A loading state shows a small spinner and an error shows its message, so a row keeps its
    // title while it is not ready.
    Section(title) {
        when (state) {
            is UiState.Loading -> CircularProgressIndicator(color = candleOrange, modifier = Modifier.padding(start = 16.dp).size(24.dp))
            is UiState.Error -> Text(state.message, color = TextGray, fontSize = 12.sp, modifier = Modifier.padding(horizontal = 16.dp))
            is UiState.Success -> {
                // Lazy keys must be unique, so a title listed twice is shown once.
                val items = remember(state.data) { state.data.distinctBy { it.formattedMediaType to it.id } }
                LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    rowItems(items)
                }
            }
        }
    }
}

/** The Movies and Series tabs: a column of titled rows. */
@Composable
private fun RowsPage(
    tag: String,
    rows: List<Pair<String, StateFlow<UiState<List<TmdbMedia>>>>>,
    rowItems: LazyListScope.(List<Any>) -> Unit
) {
    // RowsPage collects each row separately, as the Home page does, and the tag tells the Movies
    // and Series lists apart.
    LazyColumn(Modifier.fillMaxSize().testTag(tag), contentPadding = PaddingValues(vertical = 8.dp)) {
        rows.forEach { (title, flow) ->
            item(key = title) {
                val state by flow.collectAsState()
                MediaRow(title, state) { list -> rowItems(list) }
            }
        }
    }
}

@Composable
private fun SearchPage(viewModel: PelmeTecViewModel, selectedMediaForDetails: MutableState<TmdbMedia?>) {
    // The query and filters are held with rememberSaveable, so they survive configuration changes.
    var query by rememberSaveable { mutableStateOf("") }
    var mediaType by rememberSaveable { mutableStateOf("All") }
    var genre by rememberSaveable { mutableStateOf("All") }
    var sort by rememberSaveable { mutableStateOf("Popularity") }
    var year by rememberSaveable { mutableStateOf("All") }
    val searchState by viewModel.searchState.collectAsState()
    val focusManager = LocalFocusManager.current

    // The effect restarts whenever the query or a filter changes, cancelling the previous run.
    // triggerSearch is therefore called again for every keystroke.
    LaunchedEffect(query, mediaType, genre, sort, year) {
        viewModel.triggerSearch(query, mediaType, genre, sort, year)
    }

    LazyColumn(Modifier.fillMaxSize().testTag("searchList"), contentPadding = PaddingValues(vertical = 8.dp)) {
        item(key = "query") {
            OutlinedTextField(
                value = query,
                onValueChange = { query = it },
                label = { Text("Search movies and series") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp).testTag("searchField")
            )
        }
        // The chip values stay "movie" and "tv", and only their labels become "Movie" and "TV", so
        // triggerSearch receives the lowercase value.
        item(key = "type") { ChipRow(listOf("All", "movie", "tv"), mediaType, { mapOf("movie" to "Movie", "tv" to "TV")[it] ?: it }) { mediaType = it } }
        // The genre options come from the view model's searchGenres list.
        item(key = "genre") { ChipRow(viewModel.searchGenres, genre) { genre = it } }
        item(key = "sort") { ChipRow(listOf("Popularity", "Rating", "Newest"), sort) { sort = it } }
        item(key = "year") {
            // Only "All" gets a different label, "Any year". The range and "Older" values are
            // passed to triggerSearch as they are.
            ChipRow(listOf("All", "2026", "2025", "2024", "2020-2023", "2010-2019", "2000-2009", "Older"), year, { if (it == "All") "Any year" else it }) { year = it }
        }
        // The filter rows stay on screen in every state. Only the items below them change with the
        // search state.
        when (val state = searchState) {
            is UiState.Loading -> item(key = "loading") {
                CircularProgressIndicator(color = candleOrange, modifier = Modifier.padding(16.dp))
            }
            is UiState.Error -> item(key = "error") {
                Text(state.message, color = Color(0xFFFF6B6B), modifier = Modifier.padding(16.dp))
            }
            is UiState.Success -> {
                // Two results to a row.
                val rows = state.data.chunked(2)
                // An empty result shows the "No results" text, and items(0) then adds nothing.
                if (rows.isEmpty()) {
                    item(key = "empty") { Text("No results", color = TextGray, modifier = Modifier.padding(16.dp)) }
                }
                // Each row's key joins its titles, for example "movie_5|tv_9", so a row keeps its
                // identity only while it holds the same pair.
                items(
                    rows.size,
                    key = mediaRowKey({ row -> row.joinToString("|") { "${it.formattedMediaType}_${it.id}" } }, rows),
                    contentType = mediaRowContentType({ "media_row" }, rows)
                ) { index -> mediaRowItem(rows[index], focusManager, selectedMediaForDetails) }
            }
        }
    }
}

@Composable
private fun ChipRow(options: List<String>, selected: String, label: (String) -> String = { it }, onSelect: (String) -> Unit) {
    LazyRow(contentPadding = PaddingValues(horizontal = 16.dp, vertical = 2.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        items(options.size) { index ->
            val option = options[index]
            FilterChip(
                selected = option == selected,
                onClick = { onSelect(option) },
                label = { Text(label(option), fontSize = 12.sp) }
            )
        }
    }
}

@Composable
private fun PartyPage(onContinueWatching: (String, Int, Int, Int, String) -> Unit) {
    // The client is remembered, so one instance serves every load and join while the page is
    // composed. Its DisposableEffect result comes from HomeWatchPartyDisposable.
    val homeWatchParty = remember { WatchPartyClient() }
    DisposableEffect(homeWatchParty) { HomeWatchPartyDisposable(homeWatchParty) }
    val scope = rememberCoroutineScope()
    var rooms by remember { mutableStateOf<List<PublicWatchPartyRoom>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }
    var code by rememberSaveable { mutableStateOf("") }
    // reload is used only as an effect key, and each increment starts a new fetch.
    var reload by remember { mutableIntStateOf(0) }

    // A successful fetch replaces the rooms and clears the error. A failed fetch keeps the old
    // rooms and shows the failure's message.
    LaunchedEffect(reload) {
        loading = true
        homeWatchParty.listPublicRooms()
            .onSuccess { rooms = it; error = null }
            .onFailure { error = it.message }
        loading = false
    }

    // A room without its title's media is loaded first to find which title to open.
    val join: (String, WatchPartyMedia?) -> Unit = { roomCode, known ->
        scope.launch {
            // A known media skips the network call, so room stays null. A failed load sets the
            // error, and the null that results leads to neither branch below doing anything.
            val room = if (known != null) null else homeWatchParty.loadRoom(roomCode).onFailure { error = it.message }.getOrNull()
            val media = known ?: room?.media
            if (media == null) {
                // The message shows only when the room did load but has no media. A failed load
                // has already reported its own error.
                if (room != null) error = "This watch party has no title yet"
            } else {
                // The loaded room's id is used when there is one, otherwise the code passed in. A
                // listed room with media passes room.id as roomCode.
                onContinueWatching(media.type, media.id, media.season, media.episode, room?.id ?: roomCode)
            }
        }
    }

    LazyColumn(Modifier.fillMaxSize().testTag("partyList"), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item(key = "code") {
            Row(verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(
                    value = code,
                    onValueChange = { code = it },
                    label = ComposableSingletons.partyCodeTitle,
                    singleLine = true,
                    modifier = Modifier.weight(1f).testTag("partyCodeField")
                )
                Spacer(Modifier.width(8.dp))
                // An entered code always has its room loaded, because no media is known for it.
                // The button is enabled only for a non-blank code.
                Button(
                    onClick = { join(code, null) },
                    enabled = code.isNotBlank(),
                    colors = ButtonDefaults.buttonColors(containerColor = candleOrange),
                    content = ComposableSingletons.joinButtonLabel
                )
            }
        }
        item(key = "header") {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Public watch parties", color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                // Refresh increments reload, which restarts the LaunchedEffect above.
                TextButton(onClick = { reload++ }) { Text("Refresh", color = candleOrange) }
            }
        }
        // The error stays on screen until a successful list fetch clears it. A successful join
        // leaves it as it is.
        error?.let { message ->
            item(key = "error") { Text(message, color = Color(0xFFFF6B6B)) }
        }
        // The room items are not guarded by loading, so during a reload the old rooms stay visible
        // below the spinner.
        if (loading) {
            item(key = "loading") { CircularProgressIndicator(color = candleOrange) }
        } else if (rooms.isEmpty()) {
            item(key = "empty") { Text("No public watch parties right now", color = TextGray) }
        }
        // Rooms are keyed by id, so a refreshed list keeps each row's state when a room's position
        // shifts.
        items(rooms.size, key = HomeScreenItemKey({ it.id }, rooms)) { index ->
            val room = rooms[index]
            Row(
                Modifier.fillMaxWidth().clip(Shape12).background(surfaceDark).padding(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(Modifier.weight(1f)) {
                    Text(room.title, color = Color.White, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    Text("${room.hostName} · ${room.viewerCount} watching", color = TextGray, fontSize = 12.sp)
                }
                Button(
                    onClick = { join(room.id, room.media) },
                    enabled = room.canJoin,
                    colors = ButtonDefaults.buttonColors(containerColor = candleOrange),
                    content = ComposableSingletons.joinButtonLabel
                )
            }
        }
    }
}

@Composable
private fun WatchListPage(viewModel: PelmeTecViewModel, selectedMediaForDetails: MutableState<TmdbMedia?>) {
    val watchlist by viewModel.watchlist.collectAsState()
    // An empty watch list shows a centered message and returns before any list is built.
    if (watchlist.isEmpty()) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text("Your watch list is empty", color = TextGray)
        }
        return
    }
    // Titles are split into rows of three. For example, seven titles give rows of 3, 3 and 1.
    val rows = remember(watchlist) { watchlist.chunked(3) }
    LazyColumn(Modifier.fillMaxSize().testTag("watchList"), contentPadding = PaddingValues(vertical = 8.dp)) {
        // WatchlistRowItem gets the same count of 3 that was used for chunked, so the columns
        // match the row size.
        val content = WatchlistRowItem(rows, 3, selectedMediaForDetails)
        items(rows.size) { index -> content(this, index) }
    }
}

/** Details of the selected title: info, Play, the watch-list toggle and related titles. */
@Composable
private fun MediaDetails(
    media: TmdbMedia,
    viewModel: PelmeTecViewModel,
    selectedMediaForDetails: MutableState<TmdbMedia?>,
    onPlayMovie: (Int) -> Unit,
    onPlayTv: (Int, Int, Int) -> Unit,
) {
    // Every type other than "movie" is treated as a series for details, labels and playback.
    val type = media.formattedMediaType
    // The flow is remembered per title, so it is not re-created on recomposition. The bookmark
    // shows as off until the flow's first value arrives.
    val inWatchlist by remember(media) { viewModel.isInWatchlist(type, media.id) }.collectAsState(initial = false)
    // shown starts as the list entry and is replaced once the details arrive. All of these
    // remembers are keyed by media, so opening another title resets them.
    var shown by remember(media) { mutableStateOf(media) }
    var related by remember(media) { mutableStateOf<List<TmdbMedia>>(emptyList()) }

    // Details fill in what the list entry lacks and give the related titles.
    LaunchedEffect(media) {
        // runCatching keeps a failed details call from crashing the overlay. On failure, shown
        // stays the list entry and related stays empty.
        runCatching {
            if (type == "movie") {
                val detail = viewModel.getMovieDetails(media.id)
                // The list entry's values win and the details fill only its gaps. A voteAverage of
                // 0 or null is replaced, for example 0.0 becomes the detail's 7.8.
                shown = media.copy(
                    overview = media.overview ?: detail.overview,
                    releaseDate = media.releaseDate ?: detail.releaseDate,
                    voteAverage = media.voteAverage?.takeIf { it > 0 } ?: detail.voteAverage
                )
                // Recommendations come first, then similar titles, and a missing part adds
                // nothing. This list is the value the block returns.
                detail.recommendations?.results.orEmpty() + detail.similar?.results.orEmpty()
            } else {
                // Series details fill firstAirDate in place of releaseDate. The merge and the
                // related list follow the movie branch.
                val detail = viewModel.getTvDetails(media.id)
                shown = media.copy(
                    overview = media.overview ?: detail.overview,
                    firstAirDate = media.firstAirDate ?: detail.firstAirDate,
                    voteAverage = media.voteAverage?.takeIf { it > 0 } ?: detail.voteAverage
                )
                detail.recommendations?.results.orEmpty() + detail.similar?.results.orEmpty()
            }
        }.onSuccess { list ->
            related = list.filter { it.id != media.id }
                .map { if (it.mediaType == null) it.copy(mediaType = type) else it }
                .distinctBy { it.id }
        }
    }
    // Back closes the overlay instead of leaving the screen. The handler is registered only while
    // MediaDetails is composed.
    BackHandler { selectedMediaForDetails.value = null }

    LazyColumn(Modifier.fillMaxSize().background(Color.Black).testTag("details")) {
        item(key = "backdrop") {
            Box(Modifier.fillMaxWidth().aspectRatio(16f / 9f).background(surfaceDark)) {
                // The backdrop is used first, then the poster. With neither, only the
                // surface-colored 16:9 box is shown.
                val image = media.backdropPath ?: media.posterPath
                if (image != null) {
                    AsyncImage(
                        model = TMDB_IMAGE_BASE_URL + image,
                        contentDescription = null,
                        contentScale = ContentScale.Crop,
                        modifier = Modifier.fillMaxSize()
                    )
                }
                IconButton(
                    onClick = { selectedMediaForDetails.value = null },
                    modifier = Modifier.align(Alignment.TopEnd).statusBarsPadding()
                ) {
                    Icon(Icons.Default.Close, contentDescription = "Close details", tint = Color.White)
                }
            }
        }
        item(key = "info") {
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(shown.displayTitle, color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold)
                // Only the parts that are present are joined. For example, "2019  ·  ★ 7.5  ·
                // Movie", and a rating of 0 is left out.
                Text(
                    listOfNotNull(
                        shown.releaseYear,
                        shown.voteAverage?.takeIf { it > 0 }?.let { "★ " + String.format(Locale.US, "%.1f", it) },
                        if (type == "movie") "Movie" else "Series"
                    ).joinToString("  ·  "),
                    color = TextGray,
                    fontSize = 13.sp
                )
                Text(shown.overview.orEmpty(), color = Color.White.copy(alpha = 0.85f), fontSize = 14.sp)
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Play uses media, not shown, so only the id matters. A series always starts
                    // at season 1, episode 1.
                    Button(
                        onClick = { if (type == "movie") onPlayMovie(media.id) else onPlayTv(media.id, 1, 1) },
                        colors = ButtonDefaults.buttonColors(containerColor = candleOrange)
                    ) {
                        Icon(Icons.Default.PlayArrow, contentDescription = null)
                        Spacer(Modifier.width(6.dp))
                        Text("Play")
                    }
                    // toggleWatchlist gets the original list entry. The icon and label follow the
                    // inWatchlist flow, not local state.
                    OutlinedButton(onClick = { viewModel.toggleWatchlist(media) }) {
                        Icon(if (inWatchlist) Icons.Default.Bookmark else Icons.Default.BookmarkBorder, contentDescription = null, tint = Color.White)
                        Spacer(Modifier.width(6.dp))
                        Text(if (inWatchlist) "Remove from Watch List" else "Add to Watch List", color = Color.White)
                    }
                }
            }
        }
        if (related.isNotEmpty()) {
            item(key = "related") {
                Section("More Like This") {
                    LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        // Keys are related ids, which the distinctBy above keeps unique.
                        items(related.size, key = { related[it].id }) { index ->
                            val relatedItem = related[index]
                            // The handler gets the shared state, and a new value there re-keys
                            // every remember above and restarts the details fetch.
                            MediaCard(relatedItem, remember(relatedItem) { HomeRelatedSelectMediaClick(relatedItem, selectedMediaForDetails) })
                        }
                    }
                }
            }
        }
    }
}

/** The poster, or the title on a plain surface underneath it, which shows when there is no poster. */
@Composable
private fun Poster(path: String?, title: String, modifier: Modifier = Modifier) {
    // The title is drawn first and the image is placed over it, filling the box.
    Box(modifier.background(surfaceDark), contentAlignment = Alignment.Center) {
        Text(
            title,
            color = Color.White,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            maxLines = 3,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(8.dp)
        )
        // A null or blank path starts no image request, so only the title is shown.
        if (!path.isNullOrBlank()) {
            AsyncImage(
                model = TMDB_IMAGE_BASE_URL + path,
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxSize()
            )
        }
    }
}

@Composable
fun MediaCard(item: TmdbMedia, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // The width is fixed at 120dp with a 0.68 aspect ratio, which gives a card about 176dp tall.
    Poster(
        item.posterPath,
        item.displayTitle,
        modifier.width(120.dp).aspectRatio(0.68f).clip(Shape12).clickable(onClick = onClick)
    )
}

/** A search result: poster over year and type, as wide as its slot. */
@Composable
fun SearchMediaCard(media: TmdbMedia, onClick: () -> Unit) {
    // The card fills whatever width its row slot gives it, so the poster's height follows that
    // width.
    Column(Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Poster(media.posterPath, media.displayTitle, Modifier.fillMaxWidth().aspectRatio(0.68f).clip(Shape12))
        Text(
            listOfNotNull(media.releaseYear, if (media.formattedMediaType == "movie") "Movie" else "Series").joinToString(" · "),
            color = TextGray,
            fontSize = 11.sp,
            modifier = Modifier.padding(top = 4.dp)
        )
    }
}

@Composable
fun ContinueWatchingCard(progress: WatchProgress, onClick: () -> Unit, onDelete: () -> Unit) {
    // A missing title becomes "Untitled" for both the poster text and the remove button's
    // description.
    val title = progress.title ?: "Untitled"
    Column(Modifier.width(200.dp).clickable(onClick = onClick)) {
        Box(Modifier.fillMaxWidth().aspectRatio(16f / 9f).clip(Shape12)) {
            // The backdrop is used first because the card is 16:9. A poster is used only when
            // there is no backdrop.
            Poster(progress.backdropPath ?: progress.posterPath, title, Modifier.fillMaxSize())
            IconButton(onClick = onDelete, modifier = Modifier.align(Alignment.TopEnd).size(36.dp)) {
                Icon(Icons.Default.Close, contentDescription = "Remove $title", tint = Color.White)
            }
            LinearProgressIndicator(
                progress = { if (progress.durationSeconds > 0) (progress.progressSeconds.toFloat() / progress.durationSeconds).coerceIn(0f, 1f) else 0f },
                color = candleOrange,
                modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth().height(3.dp)
            )
        }
        // Every type other than "movie" shows its season and episode.
        if (progress.mediaType != "movie") {
            Text("S${progress.season} E${progress.episode}", color = TextGray, fontSize = 11.sp, modifier = Modifier.padding(top = 4.dp))
        }
    }
}

@Composable
fun HistoryCard(item: WatchHistory, onClick: () -> Unit, onDelete: () -> Unit) {
    Column(Modifier.width(110.dp).clickable(onClick = onClick)) {
        Box(Modifier.fillMaxWidth().aspectRatio(0.68f).clip(Shape12)) {
            Poster(item.posterPath, item.title, Modifier.fillMaxSize())
            IconButton(onClick = onDelete, modifier = Modifier.align(Alignment.TopEnd).size(36.dp)) {
                Icon(Icons.Default.Close, contentDescription = "Delete ${item.title} from history", tint = Color.White)
            }
        }
        // The line shows only when there is a season. A missing episode shows as 1, so season 2
        // with no episode reads "S2 E1".
        if (item.mediaType != "movie" && item.season != null) {
            Text("S${item.season} E${item.episode ?: 1}", color = TextGray, fontSize = 11.sp, modifier = Modifier.padding(top = 4.dp))
        }
    }
}

/** The screen package's Icon: an unspecified tint takes the surrounding content color. */
@Composable
fun Icon(imageVector: ImageVector, contentDescription: String?, modifier: Modifier = Modifier, tint: Color = Color.Unspecified) {
    // takeOrElse turns Color.Unspecified into LocalContentColor.current at this call site. Any
    // other tint is passed through unchanged.
    androidx.compose.material3.Icon(imageVector, contentDescription, modifier, tint.takeOrElse { LocalContentColor.current })
}

/**
 * Click of a continue-watching card: a movie resumes through onWatchMovie, anything else through
 * onWatchTv at its saved season and episode.
 */
internal fun watchProgressAction(
    progress: WatchProgress,
    onWatchMovie: (WatchProgress) -> Unit,
    onWatchTv: (TmdbMedia, Int?, Int?) -> Unit,
): () -> Unit = {
    if (progress.mediaType == "movie") {
        // The whole progress entry is passed on, so the movie handler reads the media type, id,
        // season and episode from it.
        onWatchMovie(progress)
    } else {
        // Only the id, name, images and media type are filled in. The season and episode may be
        // null, and the onWatchTv built in HomeTabPage turns a null into 1.
        onWatchTv(
            TmdbMedia(progress.tmdbId, name = progress.title, posterPath = progress.posterPath, backdropPath = progress.backdropPath, mediaType = progress.mediaType),
            progress.season,
            progress.episode
        )
    }
}
