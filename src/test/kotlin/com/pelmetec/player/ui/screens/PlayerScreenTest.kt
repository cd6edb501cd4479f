/*
 * Runs PlayerScreen in a Compose test activity under Robolectric and reads its effects through
 * Robolectric shadows. These are the URL loaded into its WebView, the JavaScript evaluated there
 * and the PlaybackBridge registered on it, which tests call the way the player page would.
 * Watch-party tests add WatchPartyClient instances as other viewers, each collecting its callbacks
 * in a Recorder, and every client is shut down after the test. The last tests use WatchPartyClient
 * and PlaybackBridge without a screen to check code sanitising, reconnecting after a close, and
 * throttling. Waits go through until, which lets Compose settle before each probe.
 */
package com.pelmetec.player.ui.screens

import android.app.Application
import android.content.ComponentName
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import org.junit.rules.RuleChain
import org.junit.runners.model.Statement
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.core.view.children
import com.pelmetec.player.data.remote.WatchPartyChatMessage
import com.pelmetec.player.data.remote.WatchPartyClient
import com.pelmetec.player.data.remote.WatchPartyCreatePayload
import com.pelmetec.player.data.remote.WatchPartyEventListener
import com.pelmetec.player.data.remote.WatchPartyPlaybackState
import com.pelmetec.player.data.remote.WatchPartyRoom
import com.pelmetec.player.data.remote.WatchPartySession
import com.pelmetec.player.stubs.StubServers
import com.pelmetec.player.ui.PelmeTecViewModel
import com.pelmetec.player.ui.ViewModelTestBase
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlayerScreenTest : ViewModelTestBase() {
    /**
     * This is not a rule on its own: rules wraps it, so the activity is registered before this
     * rule starts it.
     */
    private val compose = createAndroidComposeRule<ComponentActivity>()

    // The manifest declares no plain ComponentActivity for the compose rule to start: register it first.
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule { base, _ ->
        object : Statement() {
            override fun evaluate() {
                val context = ApplicationProvider.getApplicationContext<Application>()
                shadowOf(context.packageManager).addActivityIfNotPresent(ComponentName(context, ComponentActivity::class.java))
                base.evaluate()
            }
        }
    }.around(compose)

    private val clients = mutableListOf<WatchPartyClient>()

    @After
    fun shutdownClients() = clients.forEach { it.shutdown() }

    /** Records what a second viewer's client hears. */
    private class Recorder : WatchPartyEventListener {
        /**
         * Copy-on-write lists and a volatile count let the test thread read what the callbacks
         * add. events keeps its order, and closeReconnectsUnless4004 compares that order as a
         * whole.
         */
        val events = CopyOnWriteArrayList<String>()
        val chat = CopyOnWriteArrayList<WatchPartyChatMessage>()
        val states = CopyOnWriteArrayList<WatchPartyPlaybackState>()
        @Volatile var viewers = 0
        override fun onHello(session: WatchPartySession, room: WatchPartyRoom) { events += "hello:${session.role}" }
        override fun onPresence(viewerCount: Int, hostPresent: Boolean) { viewers = viewerCount }
        override fun onPlaybackState(state: WatchPartyPlaybackState) { states += state }
        override fun onChat(message: WatchPartyChatMessage) { chat += message }
        override fun onError(message: String) { events += "error:$message" }
        override fun onClosed() { events += "closed" }
        override fun onReconnecting() { events += "reconnecting" }
    }

    /**
     * A custom WebSocket.Factory lets a test reach the socket and listener that the client opens.
     */
    private fun client(factory: WebSocket.Factory? = null) = WatchPartyClient(factory).also { clients += it }

    /**
     * waitForIdle lets Compose finish recomposing before each probe, while awaitTrue also runs the
     * main looper between tries.
     */
    private fun until(what: String, probe: () -> Boolean) = awaitTrue(what) { compose.waitForIdle(); probe() }

    private fun readyViewModel(): PelmeTecViewModel {
        val vm = newViewModel()
        await("servers") { vm.activeServer.value }
        return vm
    }

    /**
     * Set by the next-episode callback to its type, id, season and episode, so a test can see what
     * would play next; the other callbacks passed to PlayerScreen do nothing.
     */
    private var nextEpisode: List<Any>? = null

    private fun show(vm: PelmeTecViewModel, type: String, id: Int, season: Int = 1, episode: Int = 1, party: String = "") =
        compose.setContent {
            PlayerScreen(vm, type, id, season, episode, party, {}, { _, _, _, _, _ -> }, { t, i, s, e -> nextEpisode = listOf(t, i, s, e) })
        }

    private fun webView(): WebView {
        // Depth-first search of the activity's view tree for the first WebView; the !! fails the
        // test if none is attached.
        fun find(view: View): WebView? = view as? WebView ?: (view as? ViewGroup)?.children?.firstNotNullOfOrNull(::find)
        return find(compose.activity.window.decorView)!!
    }

    // The OnClick action: performScrollTo scrolls only the nearest (chip row) scroller, not the page.
    private fun tap(text: String) {
        compose.onNodeWithText(text).performSemanticsAction(SemanticsActions.OnClick)
    }

    /**
     * Robolectric's WebView records the last URL given to loadUrl without fetching it; the result
     * is empty before any load.
     */
    private fun loadedUrl() = shadowOf(webView()).lastLoadedUrl.orEmpty()

    /**
     * The object PlayerScreen added with addJavascriptInterface under PLAYBACK_BRIDGE_NAME;
     * calling it does what the page's script would do through that name.
     */
    private fun bridge() = shadowOf(webView()).getJavascriptInterface(PLAYBACK_BRIDGE_NAME) as PlaybackBridge

    /**
     * Unlike onNodeWithText, this does not throw when no node or several nodes have the text.
     */
    private fun shows(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun movieLoadsTheActiveServerAndPickingAnotherReloads() {
        val vm = readyViewModel()
        show(vm, "movie", 27205)
        // The active server's URL loads first. Tapping another server's chip both reloads the
        // WebView and makes that server active in the view model.
        until("candle url") { loadedUrl() == "https://player-host.example/candle/27205" }
        until("title") { shows("Inception") }
        tap("VIDEASY")
        until("videasy url") { loadedUrl() == "https://player.videasy.to/movie/27205" }
        assertEquals("videasy", vm.activeServer.value?.id)
    }

    @Test
    fun bridgeProgressSavesProgressHistoryAndOneTrendingEvent() {
        val vm = readyViewModel()
        show(vm, "movie", 27205)
        until("title") { shows("Inception") }
        // Calls the bridge as the page's script would: progress at 42 of 100 seconds, then a play
        // event at 43.
        bridge().onProgress(42.0, 100.0)
        bridge().onPlaybackEvent("play", 43.0, 100.0)
        val progress = await("progress") { vm.continueWatching.value.firstOrNull() }
        assertEquals(27205 to 42L, progress.tmdbId to progress.progressSeconds)
        assertEquals("Inception", progress.title)
        val history = await("history") { vm.watchHistory.value.firstOrNull() }
        assertEquals("movie" to 27205, history.mediaType to history.tmdbId)
        // One second of looper time passes before the next report, which is then expected to move
        // the saved position to 60. Across all of these reports, only one trending event, with id
        // 27205, reaches the backend.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        bridge().onProgress(60.0, 100.0)
        awaitTrue("second save") { vm.continueWatching.value.firstOrNull()?.progressSeconds == 60L }
        awaitTrue("event sent") { StubServers.backend.events.isNotEmpty() }
        assertEquals(listOf(27205), StubServers.backend.events.map { (it["tmdbId"] as Number).toInt() })
    }

    @Test
    fun tvPicksSeasonAndEpisodeAndPlaysTheNextEpisode() {
        val vm = readyViewModel()
        show(vm, "tv", 1396, 1, 2)
        until("s1e2 url") { loadedUrl() == "https://player-host.example/candle/1396/1/2" }
        until("next s1e3") { shows("Next: S1 E3") }
        tap("Episode 3")
        until("s1e3 url") { loadedUrl().endsWith("/1396/1/3") }
        // From S1E3 the next label crosses to S2E1, so the test expects season 1 to end at episode
        // 3 in the data served.
        until("next crosses the season") { shows("Next: S2 E1") }
        // Tapping the node showing the series title is expected to call the next-episode callback
        // with type, id and S2E1.
        tap("Breaking Bad")
        assertEquals(listOf("tv", 1396, 2, 1), nextEpisode)
        tap("Season 2")
        until("s2e1 url") { loadedUrl().endsWith("/1396/2/1") }
        tap("Episode 2")
        until("s2e2 url") { loadedUrl().endsWith("/1396/2/2") }
    }

    @Test
    fun hostedPartyShowsBothViewersRelaysChatAndSendsTheHostsEpisode() {
        val vm = readyViewModel()
        show(vm, "tv", 1396)
        until("title") { shows("Breaking Bad  S1 E1") }
        tap("Start watch party")
        until("hosting") { shows("Hosting") }
        // single() also checks that the screen created exactly one room. The second client joins
        // that room as guest with an empty token.
        val roomId = StubServers.party.roomIds.single()
        val guest = Recorder()
        client().connectRoom(roomId, "", "Second", null, guest)
        until("presence") { shows("2 watching · host here") && guest.events.contains("hello:guest") }

        val second = clients.single()
        assertTrue(second.sendChat("hello from second"))
        until("guest chat shown") { shows("Second: hello from second") }
        compose.onNode(hasSetTextAction()).performTextInput("hi all")
        compose.onNodeWithContentDescription("Send live chat").performSemanticsAction(SemanticsActions.OnClick)
        until("host chat relayed") { guest.chat.any { it.text == "hi all" && it.role == "host" } }

        // After the host switches to S1E2, a pause at 12 s from the page must reach the guest
        // tagged with episode 2 and a whole-second currentTime of 12.
        tap("Episode 2")
        until("s1e2 url") { loadedUrl().endsWith("/1396/1/2") }
        bridge().onPlaybackEvent("pause", 12.0, 100.0)
        until("state relayed") { guest.states.any { it.episode == 2 && it.event == "pause" && it.currentTime == 12L } }

        // Leaving drops the guest's count back to one viewer and shows the start button again.
        tap("Leave")
        until("left") { guest.viewers == 1 && shows("Start watch party") }
    }

    @Test
    fun joinedPartyFollowsTheHostsEpisodeAndPlayback() {
        val host = client()
        val room = runBlocking {
            // Here the host is a separate client that creates the room and connects with its
            // hostToken; the screen joins by being given the room id as party.
            host.createRoom(WatchPartyCreatePayload("tv", 1396, 1, 1, "Breaking Bad", "candle", false, "Hostess")).getOrThrow()
        }
        val hostEvents = Recorder()
        host.connectRoom(room.id, room.hostToken, "Hostess", null, hostEvents)
        awaitTrue("host hello") { hostEvents.events.contains("hello:host") }

        val vm = readyViewModel()
        show(vm, "tv", 1396, party = room.id)
        until("joined") { shows("Joined") && shows("2 watching · host here") }
        assertTrue(host.sendChat("welcome"))
        until("chat") { shows("Hostess: welcome") }

        // A forced pause for S2E3 at 30 s must move the screen to that episode's URL and title,
        // and pause the video through JavaScript evaluated in the page.
        assertTrue(host.sendState(WatchPartyPlaybackState("pause", 30, 100, 2, 3, "candle"), force = true))
        until("guest moved") { loadedUrl() == "https://player-host.example/candle/1396/2/3" && shows("Breaking Bad  S2 E3") }
        until("paused through the page") { shadowOf(webView()).lastEvaluatedJavascript.orEmpty().contains("v.pause();") }
    }

    @Test
    fun badCodeShowsTheError() {
        val vm = readyViewModel()
        show(vm, "movie", 155)
        tap("Join party")
        // 'abc' is rejected before any request, as roomCodesAreSanitisedAndChecked shows for
        // connectRoom. A well-formed code that the party server does not know then gives the
        // not-found message.
        compose.onNode(hasSetTextAction()).performTextInput("abc")
        compose.onNodeWithText("Join").performClick()
        until("invalid code") { shows("Enter a valid watch party code") }
        tap("Join party")
        compose.onNode(hasSetTextAction()).performTextReplacement("zzzzzzzz99")
        compose.onNodeWithText("Join").performClick()
        until("unknown room") { shows("Watch party not found") }
    }

    @Test
    fun roomCodesAreSanitisedAndChecked() {
        // Spaces and dashes are removed and letters are lower-cased, leaving the 10-character
        // code.
        assertEquals("ab12cd34ef", WatchPartyClient.sanitizeRoomCode(" AB-12cd 34ef "))
        val party = client()
        // loadRoom on 'ab-12' returns a failed Result carrying the validation message rather than
        // throwing. connectRoom with 'abc' reports the same text through onError as its only
        // event.
        val shortCode = runBlocking { party.loadRoom("ab-12") }
        assertEquals("Enter a valid watch party code", shortCode.exceptionOrNull()?.message)
        val events = Recorder()
        party.connectRoom("abc", "", "Viewer", null, events)
        assertEquals(listOf("error:Enter a valid watch party code"), events.events)
    }

    @Test
    fun closeReconnectsUnless4004() {
        val host = client()
        val room = runBlocking { host.createRoom(WatchPartyCreatePayload("movie", 155, 1, 1, "The Dark Knight", "", false, "")).getOrThrow() }
        val okHttp = OkHttpClient()
        var captured: WebSocketListener? = null
        var socket: WebSocket? = null
        // The factory hands back the real OkHttp socket but keeps its listener and socket, so the
        // test can deliver onClosed itself, as though the server had closed with code 1000.
        val viewer = client(object : WebSocket.Factory {
            override fun newWebSocket(request: Request, listener: WebSocketListener): WebSocket {
                captured = listener
                return okHttp.newWebSocket(request, listener).also { socket = it }
            }
        })
        val events = Recorder()
        viewer.connectRoom(room.id, "", "Viewer", null, events)
        awaitTrue("hello") { events.events.contains("hello:guest") }
        // A close other than 4004 retries after a second and is greeted again.
        captured!!.onClosed(socket!!, 1000, "bye")
        awaitTrue("reconnected") { events.events == listOf("hello:guest", "reconnecting", "hello:guest") }
        // The room is gone: the server closes with 4004 and the client stops.
        StubServers.party.reset()
        awaitTrue("closed") { events.events.lastOrNull() == "closed" }
        // The wait runs in real time past the one-second retry delay, so a reconnect after the
        // 4004 close would have shown up as a second 'reconnecting'.
        Thread.sleep(1500)
        assertFalse(events.events.count { it == "reconnecting" } > 1)
    }

    @Test
    fun playbackStateAndProgressAreThrottled() {
        val host = client()
        val room = runBlocking { host.createRoom(WatchPartyCreatePayload("movie", 155, 1, 1, "The Dark Knight", "", false, "")).getOrThrow() }
        val events = Recorder()
        host.connectRoom(room.id, room.hostToken, "Host", null, events)
        awaitTrue("hello") { events.events.contains("hello:host") }
        val tick = WatchPartyPlaybackState("timeupdate", 10, 100)
        // The first timeupdate at 10 s is sent and a second one right after, at 11 s, is held
        // back. A seeked event still goes out at once, and force sends a tick regardless; false
        // marks a message that was not sent.
        assertTrue(host.sendState(tick))
        assertFalse(host.sendState(tick.copy(currentTime = 11)))
        assertTrue(host.sendState(tick.copy(event = "seeked", currentTime = 50)))
        assertTrue(host.sendState(tick.copy(currentTime = 51), force = true))

        val saved = mutableListOf<Long>()
        // Built directly, without a screen: the first callback receives the current position, and
        // the second ignores events.
        val bridge = PlaybackBridge({ current, _ -> saved += current }, { _, _, _ -> })
        bridge.onProgress(10.0, 100.0)
        bridge.onProgress(11.0, 100.0)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(950))
        bridge.onProgress(11.0, 100.0)
        bridge.onProgress(20.0, 100.0)
        shadowOf(Looper.getMainLooper()).idle()
        // Four reports, with 950 ms of looper time between the second and third, give three saved
        // positions, so one of the two 11-second reports is not saved.
        assertEquals(listOf(10L, 11L, 20L), saved)
    }
}
