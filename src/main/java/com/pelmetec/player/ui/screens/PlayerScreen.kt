/*
 * Shows a web page player for one movie or TV episode and keeps it in step with a watch party.
 * PlayerScreen loads title details, episode lists and saved progress through the view model,
 * builds the page address from the active server with playerUrl, and loads it into a WebView. On
 * every page load it injects bridgeHookScript, so the page reports video events to PlaybackBridge.
 * A host forwards those reports to WatchPartyClient as playback states. applyGuestWatchPartyState
 * turns a received state into a server or episode switch plus a keyed command, which a
 * LaunchedEffect runs as JavaScript in the page.
 */
package com.pelmetec.player.ui.screens

import android.annotation.SuppressLint
import android.app.Activity
import android.view.WindowManager
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.BookmarkBorder
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.pelmetec.player.TitleLinks
import com.pelmetec.player.data.model.CustomServer
import com.pelmetec.player.data.model.TmdbMedia
import com.pelmetec.player.data.model.TmdbTvDetail
import com.pelmetec.player.data.remote.WatchPartyChatMessage
import com.pelmetec.player.data.remote.WatchPartyClient
import com.pelmetec.player.data.remote.WatchPartyCreatePayload
import com.pelmetec.player.data.remote.WatchPartyEventListener
import com.pelmetec.player.data.remote.WatchPartyPlaybackState
import com.pelmetec.player.data.remote.WatchPartyRoom
import com.pelmetec.player.data.remote.WatchPartySession
import com.pelmetec.player.ui.PelmeTecViewModel
import com.pelmetec.player.ui.UiState
import kotlinx.coroutines.launch

/** A callback that receives a title, as the player's item contents take it. */
typealias MediaCallback = (TmdbMedia) -> Unit

/** Replaces capturing `{ onPlayNextEpisode(item) }`. */
internal class PlayNextEpisodeClick(
    private val onPlayNextEpisode: MediaCallback,
    private val item: TmdbMedia,
) : () -> Unit {
    /**
     * Passes the item captured at construction, so every click hands the callback the same title.
     */
    override fun invoke() = onPlayNextEpisode(item)
}

/**
 * Each of these setters only assigns the state's value, and any composable reading that state then
 * recomposes.
 */
internal fun MutableState<Boolean>.setWatchPartyBusy(value: Boolean) { this.value = value }
internal fun MutableState<Boolean>.setWatchPartyConnecting(value: Boolean) { this.value = value }
internal fun MutableState<Boolean>.setWatchPartyConnected(value: Boolean) { this.value = value }
internal fun MutableState<Boolean>.setWatchPartyHostPresent(value: Boolean) { this.value = value }
internal fun MutableState<String>.setWatchPartyStatus(value: String) { this.value = value }
internal fun MutableState<String>.setWatchPartyRole(value: String) { this.value = value }
internal fun MutableState<String>.setWatchPartyRoomId(value: String) { this.value = value }
internal fun MutableState<Int>.setWatchPartyViewerCount(value: Int) { this.value = value }

/** Takes the room's public flag, viewer count, host presence and chat as the server sent them. */
internal fun applyWatchPartyRoomSnapshot(
    watchPartyPublicDraft: MutableState<Boolean>,
    watchPartyViewerCount: MutableState<Int>,
    watchPartyHostPresent: MutableState<Boolean>,
    watchPartyChatMessages: MutableState<List<WatchPartyChatMessage>>,
    room: WatchPartyRoom,
) {
    // The chat list is replaced wholesale by the server's list, so messages appended earlier by
    // onChat are dropped unless the snapshot contains them.
    watchPartyPublicDraft.value = room.publicRoom
    watchPartyViewerCount.value = room.viewerCount
    watchPartyHostPresent.value = room.hostPresent
    watchPartyChatMessages.value = room.chatMessages
}

/**
 * A guest takes the host's server and (for TV) season/episode; a change reloads the page, which then
 * resumes at the host's position. The state also becomes the next playback command (seek/play/pause
 * through the page). Hosts ignore it.
 */
internal fun applyGuestWatchPartyState(
    mediaType: String,
    watchPartyRole: MutableState<String>,
    viewModel: PelmeTecViewModel,
    serverList: State<List<CustomServer>>,
    activeServer: State<CustomServer?>,
    currentSeason: MutableState<Int>,
    currentEpisode: MutableState<Int>,
    tvState: State<UiState<TmdbTvDetail>>,
    @Suppress("UNUSED_PARAMETER") tmdbId: Int,
    watchPartyPlaybackCommand: MutableState<WatchPartyPlaybackState?>,
    watchPartyPlaybackCommandKey: MutableState<Long>,
    watchPartyResumeOverrideSeconds: MutableState<Long?>,
    state: WatchPartyPlaybackState,
) {
    // Only the exact role "host" returns early, with no server switch and no command. An empty
    // role, meaning none assigned yet, is handled as a guest.
    if (watchPartyRole.value == "host") return
    var reload = false
    // The host's server is selected only if it is in the list and is not already active. Example:
    // state.server "b", active "a", list holds "b", so "b" is selected and reload is set. If "b"
    // is missing, the guest stays on "a".
    serverList.value.firstOrNull { it.id == state.server && it.id != activeServer.value?.id }?.let {
        viewModel.selectServer(it)
        reload = true
    }
    // This is null while the series details are loading or have failed, and then the season bound
    // below is skipped.
    val seasons = (tvState.value as? UiState.Success)?.data?.numberOfSeasons
    // Example: a guest on S1E5 receives S3E2 for a four-season show, so it moves to S3E2 and
    // reloads. If the show reports two seasons, season 3 is rejected. The episode number is never
    // bounded.
    if (mediaType == "tv" && (state.season != currentSeason.value || state.episode != currentEpisode.value) &&
        (seasons == null || state.season <= seasons)
    ) {
        currentSeason.value = state.season
        currentEpisode.value = state.episode
        reload = true
    }
    // The resume position is set only when the page will reload, so the new page starts at the
    // state's effectiveCurrentTime. Without a reload, the command's seek alone handles sync.
    if (reload) watchPartyResumeOverrideSeconds.value = state.effectiveCurrentTime()
    // The counter is bumped even when the same state arrives twice, so the effect keyed on it runs
    // again for a repeated command.
    watchPartyPlaybackCommand.value = state
    watchPartyPlaybackCommandKey.value += 1
}

/** The server's url with {type} and {id} filled; TV adds /season/episode before any query, as TitleLinks does. */
internal fun playerUrl(template: String, mediaType: String, tmdbId: Int, season: Int, episode: Int): String {
    // Example: "/embed/{type}/{id}?lang=en" with tv, id 42, S2E5 gives "/embed/tv/42/2/5?lang=en".
    // With movie it gives "/embed/movie/42?lang=en".
    val url = template.replace("{type}", mediaType).replace("{id}", tmdbId.toString())
    // Non-TV addresses ignore season and episode and keep any query unchanged.
    if (mediaType != "tv") return url
    // With no '?', substringAfter returns the given default "", so no stray '?' is added. Only the
    // first '?' splits path from query.
    val query = url.substringAfter('?', "")
    return url.substringBefore('?') + "/$season/$episode" + (if (query.isEmpty()) "" else "?$query")
}

/** Name under which the page calls [PlaybackBridge]. */
internal const val PLAYBACK_BRIDGE_NAME = "AndroidBridge"

/**
 * The body runs only when the page has a video element, and it reaches the first one as v. Pages
 * without video are left untouched.
 */
private fun videoScript(body: String) = "(function(){var v=document.querySelector('video');if(v){$body}})()"

/** Reports the page's video events and progress to the bridge. */
private val bridgeHookScript = videoScript(
    "if(!v.__pt){v.__pt=1;['play','pause','seeked','ended'].forEach(function(e){v.addEventListener(e," +
        "function(){$PLAYBACK_BRIDGE_NAME.onPlaybackEvent(e,v.currentTime,v.duration)})});" +
        "v.addEventListener('timeupdate',function(){$PLAYBACK_BRIDGE_NAME.onProgress(v.currentTime,v.duration)})}",
)

/**
 * Screen state is all remembered locally. Title, season and episode drive the address. Bridge
 * callbacks save progress and, for a host, send states. Listener callbacks update party state on
 * the screen's coroutine scope.
 */
@SuppressLint("SetJavaScriptEnabled")
@Composable
fun PlayerScreen(
    viewModel: PelmeTecViewModel,
    mediaType: String,
    tmdbId: Int,
    initialSeason: Int,
    initialEpisode: Int,
    watchPartyRoomId: String,
    onBackToHome: () -> Unit,
    onOpenTitle: (String, Int, Int, Int, String) -> Unit,
    onPlayNextEpisode: (String, Int, Int, Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    val scope = rememberCoroutineScope()
    val serverList = viewModel.servers.collectAsState()
    val activeServer = viewModel.activeServer.collectAsState()
    // Values below 1 become 1, so an initial season or episode of 0 starts at S1E1.
    val currentSeason = remember { mutableStateOf(initialSeason.coerceAtLeast(1)) }
    val currentEpisode = remember { mutableStateOf(initialEpisode.coerceAtLeast(1)) }
    val tvState = remember { mutableStateOf<UiState<TmdbTvDetail>>(UiState.Loading) }
    // Until details load, the title holds only its id and type, so the header shows whatever
    // displayTitle gives for an empty title.
    val media = remember { mutableStateOf(TmdbMedia(id = tmdbId, mediaType = mediaType)) }
    val related = remember { mutableStateOf(emptyList<TmdbMedia>()) }
    // This is keyed on type and id only, so changing season or episode does not refetch details.
    LaunchedEffect(mediaType, tmdbId) {
        // Any failure is caught here. For TV it sets tvState to an error. For movies it is
        // dropped, and the placeholder title and empty related list stay.
        runCatching {
            if (mediaType == "tv") {
                val tv = viewModel.getTvDetails(tmdbId).also { tvState.value = UiState.Success(it) }
                media.value = TmdbMedia(tv.id, name = tv.name, overview = tv.overview, posterPath = tv.posterPath,
                    backdropPath = tv.backdropPath, firstAirDate = tv.firstAirDate, mediaType = "tv", voteAverage = tv.voteAverage)
                // Recommendations come before similar titles, and distinctBy keeps the first copy,
                // so a title in both lists appears once in the recommendations position.
                related.value = (tv.recommendations?.results.orEmpty() + tv.similar?.results.orEmpty()).distinctBy { it.id }
            } else {
                val movie = viewModel.getMovieDetails(tmdbId)
                media.value = TmdbMedia(movie.id, title = movie.title, overview = movie.overview, posterPath = movie.posterPath,
                    backdropPath = movie.backdropPath, releaseDate = movie.releaseDate, mediaType = "movie", voteAverage = movie.voteAverage)
                related.value = (movie.recommendations?.results.orEmpty() + movie.similar?.results.orEmpty()).distinctBy { it.id }
            }
        }.onFailure { if (mediaType == "tv") tvState.value = UiState.Error(it.message ?: "Could not load series") }
    }
    val season = currentSeason.value
    val episode = currentEpisode.value
    // This reruns when the season changes. The remembered value is not reset on that key change,
    // so the previous season's episodes stay until the new list arrives or a failure sets it
    // empty. Movies keep the empty list.
    val episodes = produceState(emptyList<Int>(), season) {
        if (mediaType == "tv") value = runCatching { viewModel.getSeasonDetails(tmdbId, season).episodes.map { it.episodeNumber } }.getOrDefault(emptyList())
    }.value
    // Season numbers 0 and below are left out of the chips and out of next-season lookup.
    val seasonNumbers = (tvState.value as? UiState.Success)?.data?.seasons.orEmpty().map { it.seasonNumber }.filter { it > 0 }
    // Example: S2E5 with episodes 1–8 gives S2E6. At S2E8 with seasons 1–3 it gives S3E1. The last
    // episode of the last season gives null. While episodes are still empty, it jumps to the next
    // season.
    val nextEpisode = when {
        mediaType != "tv" -> null
        episodes.any { it == episode + 1 } -> season to episode + 1
        else -> seasonNumbers.filter { it > season }.minOrNull()?.let { it to 1 }
    }
    // Remembering the flow keeps the same collection across recompositions, and false is shown
    // until the first emission.
    val inWatchlist = remember(mediaType, tmdbId) { viewModel.isInWatchlist(mediaType, tmdbId) }.collectAsState(false)
    // This is re-created per episode. The initial null means no saved position until the flow
    // emits.
    val savedProgress = remember(season, episode) { viewModel.watchProgressFlow(mediaType, tmdbId, season, episode) }.collectAsState(null)

    // Watch party state, as the PlayerScreenConnectWatchParty* handlers take it.
    val client = remember { WatchPartyClient() }
    DisposableEffect(client) { WatchPartyDisposer(client) }
    // Role is "" until assigned, and "host" is the only value compared elsewhere. playbackCommand
    // and playbackCommandKey travel as a pair: the key triggers the effect, and the command
    // carries the data.
    val role = remember { mutableStateOf("") }
    val connected = remember { mutableStateOf(false) }
    val connecting = remember { mutableStateOf(false) }
    val busy = remember { mutableStateOf(false) }
    val status = remember { mutableStateOf("") }
    val partyRoomId = remember { mutableStateOf("") }
    val roomLink = remember { mutableStateOf("") }
    val publicDraft = remember { mutableStateOf(false) }
    val viewers = remember { mutableStateOf(0) }
    val hostHere = remember { mutableStateOf(false) }
    val chat = remember { mutableStateOf(emptyList<WatchPartyChatMessage>()) }
    val playbackCommand = remember { mutableStateOf<WatchPartyPlaybackState?>(null) }
    val playbackCommandKey = remember { mutableStateOf(0L) }
    val resumeOverride = remember { mutableStateOf<Long?>(null) }
    // The latest position reported by the page, compared against incoming commands before seeking.
    val localSeconds = remember { mutableStateOf(0L) }
    val subtitleLanguage = remember { mutableStateOf<String?>(null) }
    val webView = remember { mutableStateOf<WebView?>(null) }
    // Holds "season/episode" of the last started playback, so history is added once per episode.
    val startedKey = remember { mutableStateOf("") }
    // The trending event is sent once per screen instance, whatever the number of episodes.
    val tracked = remember { mutableStateOf(false) }
    var showCodeDialog by remember { mutableStateOf(false) }
    var showSubtitles by remember { mutableStateOf(false) }
    var chatVisible by remember { mutableStateOf(true) }
    var codeDraft by remember { mutableStateOf("") }
    var messageDraft by remember { mutableStateOf("") }

    val clipboard = LocalClipboardManager.current
    // Chat input needs the window to resize for the keyboard while the player shows.
    val window = (LocalContext.current as? Activity)?.window
    // The current soft input mode is saved before switching to resize, and it is passed, with the
    // window, to RestoreSoftInputMode as this effect's result.
    DisposableEffect(window) {
        // When the context is not an Activity there is no window, and nothing is changed.
        if (window == null) return@DisposableEffect EmptyDisposableEffect()
        val previous = window.attributes.softInputMode
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        RestoreSoftInputMode(previous, window)
    }

    // A new listener is made per connection and captures that room id. post relaunches each
    // callback on the screen's scope, so handlers update state there, and the listener method
    // returns at once.
    fun listenerFor(roomId: String) = object : WatchPartyEventListener {
        fun post(block: suspend () -> Unit) { scope.launch { block() } }
        // Each handler object is built with the current states and then invoked right away.
        override fun onHello(session: WatchPartySession, room: WatchPartyRoom) = post {
            PlayerScreenConnectWatchPartyOnHello(session, room, role, connected, connecting, busy, status, roomId, partyRoomId,
                publicDraft, viewers, hostHere, chat, mediaType, viewModel, serverList, activeServer, currentSeason,
                currentEpisode, tvState, tmdbId, playbackCommand, playbackCommandKey, resumeOverride)()
        }
        override fun onRole(session: WatchPartySession) = post { onRole(session, role, status) }
        override fun onPresence(viewerCount: Int, hostPresent: Boolean) = post {
            PlayerScreenConnectWatchPartyOnPresence(viewerCount, hostPresent, viewers, hostHere)()
        }
        override fun onPlaybackState(state: WatchPartyPlaybackState) = post {
            PlayerScreenConnectWatchPartyOnPlaybackState(state, mediaType, role, viewModel, serverList, activeServer, currentSeason,
                currentEpisode, tvState, tmdbId, playbackCommand, playbackCommandKey, resumeOverride)()
        }
        override fun onChat(message: WatchPartyChatMessage) = post {
            // Messages are de-duplicated by id, so a message delivered twice is appended once.
            if (chat.value.none { it.id == message.id }) chat.value = chat.value + message
        }
        override fun onError(message: String) = post { PlayerScreenConnectWatchPartyOnError(message, busy, connecting, status)() }
        override fun onOpen() = post { PlayerScreenConnectWatchPartyOnOpen(connected, connecting, status)() }
        override fun onReconnecting() = post { PlayerScreenConnectWatchPartyOnReconnecting(connected, connecting, status)() }
        // "Watch party ended" is shown only if a connection was up, so a close while still
        // connecting keeps the previous status. Viewer count and chat are not cleared here, unlike
        // in leave.
        override fun onClosed() = post {
            if (connected.value) status.value = "Watch party ended"
            connected.value = false
            connecting.value = false
            busy.value = false
            partyRoomId.value = ""
            role.value = ""
        }
    }

    // The room id is set before connecting, so the screen counts as in a party, and shows party
    // controls, while still connecting. Guests pass an empty host token.
    fun connect(roomId: String, hostToken: String) {
        connecting.value = true
        partyRoomId.value = roomId
        client.connectRoom(roomId, hostToken, viewModel.userName.value, null, listenerFor(roomId))
    }

    // Only type and id are compared. A room on the same title but a different episode is joined
    // here, and the episode follows from the host's state.
    fun join(code: String) = scope.launch {
        busy.value = true
        status.value = "Joining"
        client.loadRoom(code).onSuccess { room ->
            val partyMedia = room.media
            if (partyMedia != null && (partyMedia.type != mediaType || partyMedia.id != tmdbId)) {
                // The room plays another title: open it, and that player joins the room.
                busy.value = false
                // This screen does not connect. The opened title receives the room id and joins on
                // its own.
                onOpenTitle(partyMedia.type, partyMedia.id, partyMedia.season, partyMedia.episode, room.id)
            } else {
                roomLink.value = room.url
                connect(room.id, "")
            }
        }.onFailure {
            busy.value = false
            // Falls back to a fixed message when the error has none.
            status.value = it.message ?: "Room not found"
        }
    }

    // The room is created from the current episode, display title, active server id ("" if none)
    // and the Public checkbox.
    fun startParty() = scope.launch {
        busy.value = true
        status.value = "Creating"
        val payload = WatchPartyCreatePayload(mediaType, tmdbId, currentSeason.value, currentEpisode.value, media.value.displayTitle,
            activeServer.value?.id.orEmpty(), publicDraft.value, viewModel.userName.value)
        client.createRoom(payload).onSuccess { room ->
            roomLink.value = room.url
            connect(room.id, room.hostToken)
        }.onFailure {
            busy.value = false
            status.value = it.message ?: "Could not create watch party"
        }
    }

    // Disconnects and resets the party state locally. roomLink, hostHere and the public flag keep
    // their values.
    fun leave() {
        client.disconnect()
        partyRoomId.value = ""
        role.value = ""
        status.value = ""
        connected.value = false
        connecting.value = false
        busy.value = false
        viewers.value = 0
        chat.value = emptyList()
    }

    // A blank id from the route means no automatic join.
    LaunchedEffect(watchPartyRoomId) { if (watchPartyRoomId.isNotBlank()) join(watchPartyRoomId) }

    // paused is true for "pause" and "ended". Every other event, including "timeupdate", counts as
    // playing.
    fun hostState(event: String, current: Long, duration: Long) = WatchPartyPlaybackState(event, current, duration,
        currentSeason.value, currentEpisode.value, activeServer.value?.id.orEmpty(), paused = event == "pause" || event == "ended")

    // Playback starts: a history entry per episode, a trending event once per title.
    fun started() {
        // Example: reports at S1E1 repeat harmlessly. Moving to S1E2 adds a second history entry
        // but no second trending event.
        val key = "${currentSeason.value}/${currentEpisode.value}"
        if (startedKey.value == key) return
        startedKey.value = key
        val tv = mediaType == "tv"
        viewModel.addToHistory(media.value, if (tv) currentSeason.value else null, if (tv) currentEpisode.value else null)
        if (!tracked.value) {
            tracked.value = true
            viewModel.trackCandleEvent("play", media.value)
        }
    }

    // The bridge is created once, and its lambdas read every state through .value at call time, so
    // they see the current episode, role and server. Only a host sends states.
    val bridge = remember {
        PlaybackBridge(
            onPlaybackProgress = { current, duration ->
                localSeconds.value = current
                if (current > 0) started()
                viewModel.saveProgress(media.value, currentSeason.value, currentEpisode.value, current, duration)
                if (role.value == "host") client.sendState(hostState("timeupdate", current, duration))
            },
            onPlaybackEvent = { event, current, duration ->
                localSeconds.value = current
                if (event == "play") started()
                if (role.value == "host") client.sendState(hostState(event, current, duration))
            },
            onCandleState = { state ->
                subtitleLanguage.value = state.candleLanguage
                if (role.value == "host") {
                    // The page's state is stamped with the screen's own episode and server before
                    // it is sent.
                    client.sendState(state.copy(season = currentSeason.value, episode = currentEpisode.value,
                        server = activeServer.value?.id.orEmpty()))
                }
            },
        )
    }

    // A guest's command reaches the page: seek when out of sync, then play or pause.
    LaunchedEffect(playbackCommandKey.value) {
        // On first composition the key is 0 and the command is null, so nothing runs.
        val command = playbackCommand.value ?: return@LaunchedEffect
        // A seek is added only when the command differs meaningfully from the last reported local
        // position, and play or pause always follows.
        val seek = if (command.isMeaningfullyDifferentFrom(localSeconds.value)) "v.currentTime=${command.effectiveCurrentTime()};" else ""
        // A command that arrives before the WebView exists is dropped.
        webView.value?.evaluateJavascript(videoScript(seek + if (command.paused) "v.pause();" else "v.play();"), null)
    }

    // With no active server there is no address, and the WebView loads nothing. The view's tag
    // keeps the loaded address, so recomposition with the same address does not reload.
    val url = activeServer.value?.let { playerUrl(it.url, mediaType, tmdbId, season, episode) }
    // True from the moment connect sets the room id, before the connection is open.
    val inParty = partyRoomId.value.isNotBlank()
    Column(modifier.verticalScroll(rememberScrollState()).padding(bottom = 16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBackToHome) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
            Text(
                media.value.displayTitle + if (mediaType == "tv") "  S$season E$episode" else "",
                style = MaterialTheme.typography.titleMedium,
                modifier = Modifier.weight(1f),
            )
            // The button appears only once the page has reported a subtitle language through the
            // bridge.
            if (subtitleLanguage.value != null) TextButton(onClick = { showSubtitles = true }) { Text("Subtitles") }
            IconButton(onClick = { viewModel.toggleWatchlist(media.value) }) {
                Icon(
                    if (inWatchlist.value) Icons.Filled.Bookmark else Icons.Filled.BookmarkBorder,
                    contentDescription = if (inWatchlist.value) "Remove from watch list" else "Add to watch list",
                )
            }
        }
        AndroidView(
            factory = { context ->
                WebView(context).apply {
                    // JavaScript is needed for the injected hooks and commands. Lifting the
                    // gesture requirement lets a guest command start playback without a tap.
                    settings.javaScriptEnabled = true
                    settings.domStorageEnabled = true
                    settings.mediaPlaybackRequiresUserGesture = false
                    // The bridge is registered in the factory, before update loads any address.
                    addJavascriptInterface(bridge, PLAYBACK_BRIDGE_NAME)
                    webViewClient = object : WebViewClient() {
                        override fun onPageFinished(view: WebView, url: String?) {
                            // This is injected on every page load. The __pt flag on the video
                            // keeps listeners from being added twice to the same element.
                            view.evaluateJavascript(bridgeHookScript, null)
                            // A party override wins over saved progress and is used once. Example:
                            // an override of 754 seeks to 754 and is cleared, and a later reload
                            // falls back to saved progress.
                            val resumeAt = resumeOverride.value ?: savedProgress.value?.progressSeconds
                            resumeOverride.value = null
                            // A position of 0 or none leaves the page at its own start.
                            if (resumeAt != null && resumeAt > 0) view.evaluateJavascript(videoScript("v.currentTime=$resumeAt;"), null)
                        }
                    }
                    // Kept so the command effect can run scripts in this page.
                    webView.value = this
                }
            },
            update = { view -> if (url != null && view.tag != url) { view.tag = url; view.loadUrl(url) } },
            onRelease = { it.destroy() },
            modifier = Modifier.fillMaxWidth().aspectRatio(16f / 9f),
        )
        // Only enabled servers are offered. Picking one changes the active server, then the
        // address, so the page reloads.
        ChipRow(serverList.value.filter { it.isEnabled }, { it.name }, { it.id == activeServer.value?.id }) { viewModel.selectServer(it) }
        if (mediaType == "tv") {
            // Picking a season resets the episode to 1.
            ChipRow(seasonNumbers, { "Season $it" }, { it == season }) { currentSeason.value = it; currentEpisode.value = 1 }
            ChipRow(episodes, { "Episode $it" }, { it == episode }) { currentEpisode.value = it }
        }
        nextEpisode?.let { (nextSeason, nextEpisodeNumber) ->
            Text("Next: S$nextSeason E$nextEpisodeNumber", modifier = Modifier.padding(horizontal = 12.dp))
            // Only the item's id is used, and the type is fixed to "tv".
            val onNext: MediaCallback = { onPlayNextEpisode("tv", it.id, nextSeason, nextEpisodeNumber) }
            LazyRow(Modifier.padding(8.dp)) { items(1) { PlayNextEpisodeItem(listOf(media.value), it, onNext) } }
        }
        Column(Modifier.padding(horizontal = 12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            if (status.value.isNotBlank()) Text(status.value)
            if (!inParty) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Both buttons are disabled while a create or join is in flight.
                    Button(onClick = { startParty() }, enabled = !busy.value) { Text("Start watch party") }
                    TextButton(onClick = { showCodeDialog = true }, enabled = !busy.value) { Text("Join party") }
                    Checkbox(checked = publicDraft.value, onCheckedChange = { publicDraft.value = it })
                    Text("Public")
                }
            } else {
                Text("${viewers.value} watching · " + if (hostHere.value) "host here" else "host away")
                Row {
                    // The link comes from TitleLinks.partyUrl, and the room's own link is used if
                    // that throws.
                    OutlinedButton(onClick = {
                        val link = runCatching { TitleLinks.partyUrl(mediaType, tmdbId, season, episode, partyRoomId.value) }
                            .getOrElse { roomLink.value }
                        clipboard.setText(AnnotatedString(link))
                    }, content = ComposableSingletons.copyRoomLinkButtonContent)
                    TextButton(onClick = { leave() }, content = ComposableSingletons.leaveButtonLabel)
                }
                if (chatVisible) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("Live chat", modifier = Modifier.weight(1f))
                        IconButton(onClick = { chatVisible = false }, content = ComposableSingletons.hideLiveChatIcon)
                    }
                    // Only the last 50 messages are drawn, while the stored list keeps growing.
                    chat.value.takeLast(50).forEach { Text("${it.name}: ${it.text}") }
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        OutlinedTextField(messageDraft, { messageDraft = it }, label = ComposableSingletons.messageTitle,
                            singleLine = true, modifier = Modifier.weight(1f))
                        // The draft is cleared only when sendChat reports success.
                        Button(onClick = { if (client.sendChat(messageDraft)) messageDraft = "" },
                            content = ComposableSingletons.sendLiveChatIcon)
                    }
                } else {
                    TextButton(onClick = { chatVisible = true }) { Text("Show chat") }
                }
            }
        }
        if (related.value.isNotEmpty()) {
            Text("Related", style = MaterialTheme.typography.titleSmall, modifier = Modifier.padding(12.dp))
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.padding(horizontal = 8.dp)) {
                items(related.value.size) { index ->
                    val item = related.value[index]
                    // Related titles open at S1E1 with no party room.
                    MediaCard(item, onClick = { onOpenTitle(item.formattedMediaType, item.id, 1, 1, "") })
                }
            }
        }
    }

    if (showCodeDialog) {
        AlertDialog(
            onDismissRequest = { showCodeDialog = false },
            title = ComposableSingletons.partyCodeTitle,
            text = { OutlinedTextField(codeDraft, { codeDraft = it }, singleLine = true) },
            confirmButton = {
                Button(onClick = { showCodeDialog = false; join(codeDraft) }, content = ComposableSingletons.joinButtonLabel)
            },
            dismissButton = { TextButton(onClick = { showCodeDialog = false }, content = ComposableSingletons.dismissButtonLabel) },
        )
    }
    // The dialog only shows the language the page reported, or "Off" when it is blank. The
    // language is changed in the page's own player.
    if (showSubtitles) {
        // The page's player reports its subtitle language through the bridge; it is picked in the player.
        AlertDialog(
            onDismissRequest = { showSubtitles = false },
            title = ComposableSingletons.selectSubtitlesTitle,
            text = { Text("Subtitles: " + subtitleLanguage.value.orEmpty().ifBlank { "Off" }) },
            confirmButton = ComposableSingletons.emptyPlayerScreenContent,
            dismissButton = { TextButton(onClick = { showSubtitles = false }, content = ComposableSingletons.dismissButtonLabel) },
        )
    }
}

/**
 * Draws one chip per item, with selection and labels supplied by the caller, in a horizontally
 * scrolling row.
 */
@Composable
private fun <T> ChipRow(items: List<T>, label: (T) -> String, selected: (T) -> Boolean, onPick: (T) -> Unit) {
    Row(Modifier.horizontalScroll(rememberScrollState()).padding(horizontal = 8.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        items.forEach { item -> FilterChip(selected = selected(item), onClick = { onPick(item) }, label = { Text(label(item)) }) }
    }
}
