/*
 * Talks to a watch-party service over HTTP to create, load and list rooms, and over a WebSocket
 * for live chat, presence and playback sync. The suspend HTTP methods run on the IO dispatcher,
 * require a JSON reply with ok=true, and wrap every outcome in a Result. connectRoom keeps one
 * socket at a time: it first calls disconnect, which bumps connectionGeneration, and each socket
 * callback compares the generation it captured so events from replaced sockets are dropped.
 * Inbound frames pass through handleSocketMessage and the parse helpers to a
 * WatchPartyEventListener, while sendChat and sendState write to the current socket. Abnormal
 * closes trigger backoff reconnects until disconnect or shutdown stops them.
 */
package com.pelmetec.player.data.remote

import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds at most one live socket; connection state is guarded by the generation counter and by the
 * instance lock that disconnect takes.
 */
class WatchPartyClient(
    // When null, sockets are opened through the OkHttp client.
    private val socketFactory: WebSocket.Factory? = null,
) {
    private val jsonMediaType = "application/json; charset=utf-8".toMediaType()

    /**
     * The 20-second ping interval lets OkHttp fail a WebSocket whose peer stops answering, which
     * reaches onFailure and so a reconnect.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .pingInterval(20, TimeUnit.SECONDS)
        .build()

    /**
     * Written from OkHttp callback threads and from disconnect, and read by the send methods on
     * the caller's thread, hence volatile.
     */
    @Volatile
    private var webSocket: WebSocket? = null
    /**
     * Only one pending reconnect exists; scheduling a new one cancels the previous job.
     */
    private var reconnectJob: Job? = null

    /** Incremented on disconnect so callbacks from older connections are ignored. */
    @Volatile
    private var connectionGeneration: Long = 0
    /**
     * The SupervisorJob keeps one failed reconnect coroutine from cancelling the scope; shutdown
     * cancels the whole scope.
     */
    private val connectionScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Send time of the last state message, used to throttle timeupdate events to one per five
     * seconds; reset to 0 on disconnect so the first update after a reconnect goes out.
     */
    private var lastStateSentAt = 0L
    private var lastStateKey = ""

    /**
     * Normalises the payload before sending: any media type other than "tv" becomes "movie",
     * season and episode are raised to at least 1, and blank server and host names get defaults.
     */
    suspend fun createRoom(payload: WatchPartyCreatePayload): Result<WatchPartyRoom> =
        withContext(Dispatchers.IO) {
            // runCatching turns network errors, JSON errors and the explicit throws below into a
            // failed Result.
            runCatching {
                val body =
                    JSONObject()
                        .put("type", if (payload.mediaType == "tv") "tv" else "movie")
                        .put("id", payload.tmdbId)
                        .put("season", payload.season.coerceAtLeast(1))
                        .put("episode", payload.episode.coerceAtLeast(1))
                        .put("title", payload.title)
                        .put("server", payload.server.ifBlank { "candle" })
                        .put("public", payload.publicRoom)
                        .put("hostName", payload.hostName.ifBlank { "Host" })
                val request =
                    Request
                        .Builder()
                        .url(WATCH_PARTY_HTTP_URL)
                        .header("Accept", "application/json")
                        .header("x-pelmetec-client", "android")
                        .post(body.toString().toRequestBody(jsonMediaType))
                        .build()
                client.newCall(request).execute().use { response ->
                    val json = JSONObject(response.body?.string().orEmpty().ifBlank { "{}" })
                    // Both a 2xx status and ok=true are required; the server's "error" text, when
                    // present, becomes the failure message.
                    if (!response.isSuccessful || !json.optBoolean("ok")) {
                        throw IllegalStateException(json.optString("error", "Could not create watch party"))
                    }
                    // parseRoom returns a blank id for a missing or invalid room object, which is
                    // the signal used here to fail.
                    parseRoom(json.optJSONObject("room")).takeIf { it.id.isNotBlank() }
                        ?: throw IllegalStateException("Missing watch party room")
                }
            }
        }

    suspend fun loadRoom(roomCode: String): Result<WatchPartyRoom> =
        withContext(Dispatchers.IO) {
            runCatching {
                // Example: " Ab-12cd-34ef " becomes "ab12cd34ef", which then passes the 8–32
                // character check.
                val room = sanitizeRoomCode(roomCode)
                // Invalid codes fail before any request is made; require throws
                // IllegalArgumentException, which runCatching captures.
                require(room.matches(ROOM_CODE_PATTERN)) { "Enter a valid watch party code" }
                val url =
                    WATCH_PARTY_HTTP_URL.toHttpUrl().newBuilder()
                        .addQueryParameter("room", room)
                        .build()
                val request =
                    Request
                        .Builder()
                        .url(url)
                        .header("Accept", "application/json")
                        .header("x-pelmetec-client", "android")
                        .get()
                        .build()
                client.newCall(request).execute().use { response ->
                    val json = JSONObject(response.body?.string().orEmpty().ifBlank { "{}" })
                    if (!response.isSuccessful || !json.optBoolean("ok")) {
                        throw IllegalStateException(json.optString("error", "Room not found"))
                    }
                    parseRoom(json.optJSONObject("room")).takeIf { it.id.isNotBlank() }
                        ?: throw IllegalStateException("Room not found")
                }
            }
        }

    /** Loads the list of public watch parties. */
    suspend fun listPublicRooms(): Result<List<PublicWatchPartyRoom>> =
        withContext(Dispatchers.IO) {
            runCatching {
                val url =
                    WATCH_PARTY_HTTP_URL.toHttpUrl().newBuilder()
                        .addQueryParameter("public", "1")
                        .build()
                val request =
                    Request
                        .Builder()
                        .url(url)
                        .header("Accept", "application/json")
                        .header("x-pelmetec-client", "android")
                        .get()
                        .build()
                client.newCall(request).execute().use { response ->
                    val json = JSONObject(response.body?.string().orEmpty().ifBlank { "{}" })
                    if (!response.isSuccessful || !json.optBoolean("ok")) {
                        throw IllegalStateException(
                            json.optString("error", "Could not load public watch parties"),
                        )
                    }
                    // A missing "rooms" array yields an empty list; entries that parsePublicRoom
                    // rejects are skipped rather than failing the whole call.
                    val rooms = json.optJSONArray("rooms") ?: JSONArray()
                    buildList {
                        for (index in 0 until rooms.length()) {
                            parsePublicRoom(rooms.optJSONObject(index))?.let(::add)
                        }
                    }
                }
            }
        }

    /**
     * Not suspending: it only starts the socket, and results arrive later through the listener.
     * retryAttempt sets the backoff delay used if this connection drops.
     */
    fun connectRoom(
        roomCode: String,
        hostToken: String,
        displayName: String,
        chatToken: String?,
        listener: WatchPartyEventListener,
        retryAttempt: Int = 0,
    ) {
        // Closing any earlier socket also bumps the generation, so that socket's callbacks and any
        // pending reconnect go quiet before the new one is captured.
        disconnect()
        val room = sanitizeRoomCode(roomCode)
        if (!room.matches(ROOM_CODE_PATTERN)) {
            listener.onError("Enter a valid watch party code")
            return
        }
        // Captured once; every callback of this socket compares against it, and any later
        // disconnect or connectRoom makes it stale.
        val generation = connectionGeneration
        // Mutable so a hello frame can reset it; the reconnect coroutine reads the value current
        // when it fires.
        var nextRetry = retryAttempt

        // Local so it closes over this connection's generation, arguments and retry counter.
        fun scheduleReconnect() {
            if (generation != connectionGeneration) return
            listener.onReconnecting()
            reconnectJob?.cancel()
            // Delay by retry: 0 gives 1 s, 3 gives 8 s, and 5 or more gives 32 s, which the cap
            // cuts to 30 s.
            reconnectJob =
                connectionScope.launch {
                    // Exponential backoff capped at 30 seconds.
                    delay((1_000L shl nextRetry.coerceAtMost(5)).coerceAtMost(30_000L))
                    // Checked and acted on under disconnect()'s lock, so a leave can't slip between.
                    synchronized(this@WatchPartyClient) {
                        if (generation == connectionGeneration) {
                            // The recursive call runs disconnect again (the lock is re-entrant),
                            // bumping the generation so the old socket's callbacks are ignored
                            // from then on.
                            connectRoom(roomCode, hostToken, displayName, chatToken, listener, nextRetry + 1)
                        }
                    }
                }
        }

        try {
            // Building from the HTTP base URL encodes the query values; the name is limited to 40
            // characters and defaults to "Viewer" when blank.
            val url =
                WATCH_PARTY_HTTP_URL.toHttpUrl().newBuilder()
                    .addQueryParameter("room", room)
                    .addQueryParameter("chat", "1")
                    .addQueryParameter("name", displayName.ifBlank { "Viewer" }.take(40))
                    .apply {
                        // Blank tokens are omitted entirely rather than sent as empty parameters.
                        if (hostToken.isNotBlank()) addQueryParameter("token", hostToken)
                        if (!chatToken.isNullOrBlank()) addQueryParameter("chatToken", chatToken)
                    }
                    .build()
            val wsUrl =
                url.toString()
                    .replaceFirst("https://", "wss://")
                    .replaceFirst("http://", "ws://")
            val request =
                Request
                    .Builder()
                    .url(wsUrl)
                    .header("x-pelmetec-client", "android")
                    .build()
            // An injected factory replaces only socket creation; HTTP calls still use the OkHttp
            // client.
            val factory = socketFactory ?: client
            webSocket =
                factory.newWebSocket(
                    request,
                    object : WebSocketListener() {
                        override fun onOpen(
                            webSocket: WebSocket,
                            response: Response,
                        ) {
                            // A socket that opens after being replaced is cancelled at once, so
                            // two live sockets never both report to listeners.
                            if (generation != connectionGeneration) {
                                webSocket.cancel()
                                return
                            }
                            listener.onOpen()
                        }

                        override fun onMessage(
                            webSocket: WebSocket,
                            text: String,
                        ) {
                            if (generation != connectionGeneration) return
                            // Peeks at the frame type only; malformed JSON counts as not a hello,
                            // and handleSocketMessage reports the error.
                            val isHello =
                                runCatching { JSONObject(text).optString("type") == "hello" }.getOrDefault(false)
                            if (isHello) {
                                // A hello confirms a working session, so the next drop starts
                                // again at the 1-second delay.
                                nextRetry = 0
                            }
                            handleSocketMessage(text, listener)
                        }

                        override fun onClosing(
                            webSocket: WebSocket,
                            code: Int,
                            reason: String,
                        ) {
                            // Answers the server's close frame so the handshake completes and
                            // onClosed is delivered.
                            webSocket.close(code, reason)
                        }

                        override fun onClosed(
                            webSocket: WebSocket,
                            code: Int,
                            reason: String,
                        ) {
                            if (generation != connectionGeneration) return
                            // Clears the shared field only if it still points at this socket, so
                            // it never drops a newer one.
                            if (this@WatchPartyClient.webSocket == webSocket) this@WatchPartyClient.webSocket = null
                            // Only close code 4004 ends the session; any other code, including a
                            // normal 1000 from the server, schedules a reconnect.
                            when (code) {
                                CLOSE_NOT_FOUND -> {
                                    listener.onClosed()
                                }

                                else -> {
                                    scheduleReconnect()
                                }
                            }
                        }

                        override fun onFailure(
                            webSocket: WebSocket,
                            t: Throwable,
                            response: Response?,
                        ) {
                            if (generation != connectionGeneration) return
                            if (this@WatchPartyClient.webSocket == webSocket) this@WatchPartyClient.webSocket = null
                            // These HTTP statuses on the upgrade response end the session for
                            // good; a null response (network error, timeout, missed pong) or any
                            // other status reconnects.
                            when (response?.code) {
                                in
                                setOf(
                                    400,
                                    401,
                                    403,
                                    404,
                                    410,
                                ),
                                -> {
                                    listener.onError("This watch party is unavailable")
                                    listener.onClosed()
                                }

                                else -> {
                                    scheduleReconnect()
                                }
                            }
                        }
                    },
                )
        } catch (e: Exception) {
            // Reached when building the URL or request throws, for example a malformed base URL;
            // no reconnect is scheduled.
            webSocket = null
            listener.onError("Unable to join watch party. Please try again.")
            listener.onClosed()
        }
    }

    fun sendChat(text: String): Boolean {
        // Control characters become spaces, then the text is trimmed and cut to 500 characters;
        // e.g. "hi\nthere" is sent as "hi there".
        val clean = text.replace(Regex("[\\x00-\\x1F\\x7F]"), " ").trim().take(500)
        if (clean.isBlank()) return false
        // False when there is no socket or OkHttp refuses to queue the frame, such as when the
        // socket is closing.
        return webSocket?.send(JSONObject().put("type", "chat").put("text", clean).toString()) == true
    }

    /**
     * Returns false when throttled, when there is no socket, or when the send is refused.
     */
    fun sendState(
        state: WatchPartyPlaybackState,
        force: Boolean = false,
    ): Boolean {
        val now = System.currentTimeMillis()
        val key = listOf(state.event, state.currentTime, state.duration, state.season, state.episode, state.server).joinToString(":")
        // Only timeupdate is throttled: a second one within 5000 ms is dropped unless forced,
        // while play, pause, seeked and ended always go out.
        if (!force && state.event == "timeupdate" && now - lastStateSentAt < 5_000) return false
        // The timestamp is recorded before the send is attempted, so a send with no socket still
        // starts a new five-second window.
        lastStateSentAt = now
        lastStateKey = key
        val payload =
            JSONObject()
                .put("event", state.event)
                .put("currentTime", state.currentTime)
                .put("duration", state.duration)
                .put("season", state.season.coerceAtLeast(1))
                .put("episode", state.episode.coerceAtLeast(1))
                .put("server", state.server.ifBlank { "candle" })
                .put("candleApi", state.candleApi)
                .put("candleLanguage", state.candleLanguage)
                .put("candleAudio", state.candleAudio)
                .put("candleProvider", state.candleProvider)
                .put("paused", state.paused || state.event in setOf("pause", "ended"))
        // Wraps the payload in a {"type":"state"} envelope; "paused" is also true for pause and
        // ended events even if the flag was false.
        return webSocket?.send(JSONObject().put("type", "state").put("state", payload).toString()) == true
    }

    @Synchronized
    fun disconnect() {
        // The generation is bumped, under the lock, before the socket is closed. The close callbacks
        // of this socket then see a stale generation and don't schedule a reconnect.
        connectionGeneration += 1
        // Cancelling the job stops a reconnect still in its delay; one that already holds the lock
        // sees the new generation and does nothing.
        reconnectJob?.cancel()
        reconnectJob = null
        // The field is cleared before close so onClosed, which checks identity, leaves a newer
        // socket alone.
        val socket = webSocket
        webSocket = null
        socket?.close(1000, "leaving")
        // Resetting the throttle lets the first timeupdate on the next connection go out at once.
        lastStateSentAt = 0
        lastStateKey = ""
    }

    /** Closes the socket and releases this client's OkHttp resources. */
    fun shutdown() {
        // Disconnect runs first so no callback schedules a reconnect into the scope that is about
        // to be cancelled.
        disconnect()
        connectionScope.cancel()
        // The OkHttp teardown runs on the shared daemon thread, not the caller's; afterwards the
        // dispatcher's executor is shut down, so the client is not meant for further calls.
        cleanupExecutor.execute {
            client.dispatcher.cancelAll()
            client.connectionPool.evictAll()
            client.dispatcher.executorService.shutdown()
        }
    }

    /**
     * Routes one text frame to the listener method matching its "type"; unknown types are ignored.
     */
    private fun handleSocketMessage(
        text: String,
        listener: WatchPartyEventListener,
    ) {
        runCatching {
            val data = JSONObject(text)
            when (data.optString("type")) {
                "hello" -> {
                    listener.onHello(parseSession(data.optJSONObject("session")), parseRoom(data.optJSONObject("room")))
                }
                "state" -> {
                    parsePlaybackState(data.optJSONObject("state"))?.let(listener::onPlaybackState)
                }
                "chat" -> {
                    parseChatMessage(data.optJSONObject("message"))?.let(listener::onChat)
                }
                "presence" -> {
                    listener.onPresence(data.optInt("viewerCount", 0), data.optBoolean("hostPresent", false))
                }
                "role" -> {
                    listener.onRole(parseSession(data.optJSONObject("session")))
                }
                "error" -> {
                    listener.onError(data.optString("error", "Watch party error"))
                }
            }
        }.onFailure {
            // Any parse or listener exception is reported as an error instead of escaping into
            // OkHttp's reader thread.
            listener.onError(it.message ?: "Could not read watch party event")
        }
    }

    private fun parseRoom(room: JSONObject?): WatchPartyRoom {
        // A blank id marks "no room"; createRoom and loadRoom test for it.
        if (room == null) return WatchPartyRoom("")
        return WatchPartyRoom(
            id = sanitizeRoomCode(room.optString("id")),
            hostToken = room.optString("hostToken"),
            url = room.optString("url"),
            media = parseMedia(room.optJSONObject("media")),
            publicRoom = room.optBoolean("public", false),
            hostName = room.optString("hostName"),
            viewerCount = room.optInt("viewerCount", 0),
            hostPresent = room.optBoolean("hostPresent", false),
            state = parsePlaybackState(room.optJSONObject("state")),
            chatMessages = parseChatMessages(room.optJSONArray("chatMessages")),
        )
    }

    /**
     * Returns null for entries without a usable id or title so listPublicRooms can skip them.
     */
    private fun parsePublicRoom(room: JSONObject?): PublicWatchPartyRoom? {
        if (room == null) return null
        val id = sanitizeRoomCode(room.optString("id"))
        val media = parseMedia(room.optJSONObject("media"))
        // Falls back to the media title when "title" is blank; the result is trimmed and cut to
        // 160 characters.
        val title = room.optString("title").ifBlank { media?.title.orEmpty() }.trim().take(160)
        if (id.isBlank() || title.isBlank()) return null
        return PublicWatchPartyRoom(
            id = id,
            title = title,
            url = room.optString("url").trim(),
            hostName = room.optString("hostName", "Host").ifBlank { "Host" }.take(40),
            viewerCount = room.optInt("viewerCount", 0).coerceAtLeast(0),
            media = media,
            canJoin = room.optBoolean("canJoin", true),
            isScheduled = room.optBoolean("isScheduled", false),
            scheduledStartAt = readTimestamp(room.opt("scheduledStartAt")),
            isAdminHosted = room.optBoolean("isAdminHosted", false),
        )
    }

    /**
     * Returns null unless a positive numeric id is present.
     */
    private fun parseMedia(media: JSONObject?): WatchPartyMedia? {
        if (media == null) return null
        val id = media.optInt("id", 0)
        if (id <= 0) return null
        // Anything other than "tv" is a movie, and movies always get season and episode 1,
        // whatever the JSON holds.
        val type = if (media.optString("type") == "tv") "tv" else "movie"
        return WatchPartyMedia(
            type = type,
            id = id,
            season = if (type == "tv") media.optInt("season", 1).coerceAtLeast(1) else 1,
            episode = if (type == "tv") media.optInt("episode", 1).coerceAtLeast(1) else 1,
            title = media.optString("title").take(160),
            server = media.optString("server", "candle"),
        )
    }

    /**
     * Clamps numbers to valid ranges so the player never sees negative times or a season or
     * episode below 1.
     */
    private fun parsePlaybackState(state: JSONObject?): WatchPartyPlaybackState? {
        if (state == null) return null
        // Unknown events fall back to timeupdate; e.g. "PLAY" becomes "play" and "buffering"
        // becomes "timeupdate". Times are truncated, so 12.9 becomes 12.
        val event =
            state.optString("event", "timeupdate").lowercase(Locale.US).takeIf { it in setOf("play", "pause", "seeked", "ended", "timeupdate") }
                ?: "timeupdate"
        return WatchPartyPlaybackState(
            event = event,
            currentTime = state.optDouble("currentTime", 0.0).toLong().coerceAtLeast(0),
            duration = state.optDouble("duration", 0.0).toLong().coerceAtLeast(0),
            season = state.optInt("season", 1).coerceAtLeast(1),
            episode = state.optInt("episode", 1).coerceAtLeast(1),
            server = state.optString("server", "candle").ifBlank { "candle" },
            candleApi = state.optString("candleApi", ""),
            candleLanguage = state.optString("candleLanguage", ""),
            candleAudio = state.optString("candleAudio", ""),
            candleProvider = state.optString("candleProvider", ""),
            paused = state.optBoolean("paused", event in setOf("pause", "ended")),
            updatedAt = state.optLong("updatedAt", System.currentTimeMillis()),
        )
    }

    /**
     * Any role other than exactly "host" is treated as guest; a missing session object yields a
     * guest named "Viewer".
     */
    private fun parseSession(session: JSONObject?): WatchPartySession {
        if (session == null) return WatchPartySession("guest", "Viewer")
        return WatchPartySession(
            role = if (session.optString("role") == "host") "host" else "guest",
            name = session.optString("name", "Viewer"),
            isActualHost = session.optBoolean("isActualHost", false),
            isTemporaryHost = session.optBoolean("isTemporaryHost", false),
        )
    }

    /**
     * Messages with blank text are dropped, so the list can be shorter than the array.
     */
    private fun parseChatMessages(array: JSONArray?): List<WatchPartyChatMessage> {
        if (array == null) return emptyList()
        return buildList {
            for (index in 0 until array.length()) {
                parseChatMessage(array.optJSONObject(index))?.let(::add)
            }
        }
    }

    private fun parseChatMessage(message: JSONObject?): WatchPartyChatMessage? {
        if (message == null) return null
        val text = message.optString("text").trim()
        if (text.isBlank()) return null
        // Without an id, one is built from createdAt and the text, e.g. "1234:hello"; if createdAt
        // is also missing, the current time is used.
        val id = message.optString("id").ifBlank { "${message.optLong("createdAt", System.currentTimeMillis())}:$text" }
        return WatchPartyChatMessage(
            id = id,
            name = message.optString("name", "Viewer").ifBlank { "Viewer" },
            text = text.take(500),
            role = message.optString("role", "guest"),
            isSystem = message.optBoolean("isSystem", false) || message.optBoolean("isAdminAnnouncement", false) || message.optBoolean("isSubjugatorAnnouncement", false) || message.optString("role") == "system",
            createdAt = message.optLong("createdAt", System.currentTimeMillis()),
        )
    }

    /**
     * Accepts a number or a numeric string; anything else, including an unparsable string, becomes
     * 0.
     */
    private fun readTimestamp(value: Any?): Long {
        val raw = when (value) {
            is Number -> value.toLong()
            is String -> value.toLongOrNull() ?: 0L
            else -> 0L
        }
        // Values below 1e11 are treated as seconds and converted to milliseconds.
        val millis = if (raw in 1L until 100_000_000_000L) raw * 1000L else raw
        return millis.coerceAtLeast(0L)
    }

    companion object {
        /**
         * A JVM system property can override the endpoint, for example to point tests at another
         * server.
         */
        private val WATCH_PARTY_HTTP_URL = System.getProperty("pelmetec.party.url") ?: "https://party-host.example/api/watch-party"

        /**
         * Application close code the socket logic treats as final: the listener is closed and no
         * reconnect follows.
         */
        private const val CLOSE_NOT_FOUND = 4004

        /**
         * Since sanitizeRoomCode already keeps only lowercase letters and digits and cuts to 32
         * characters, this check can fail only on codes shorter than 8.
         */
        private val ROOM_CODE_PATTERN = Regex("[a-z0-9]{8,32}")

        /**
         * One daemon thread shared by all instances, so pending cleanup never keeps the JVM alive.
         */
        private val cleanupExecutor =
            Executors.newSingleThreadExecutor { task ->
                Thread(task, "watch-party-cleanup").apply { isDaemon = true }
            }

        /**
         * Trims, lowercases with the US locale, removes every character outside a–z and 0–9, then
         * keeps at most 32 characters.
         */
        fun sanitizeRoomCode(value: String): String = value.trim().lowercase(Locale.US).replace(Regex("[^a-z0-9]"), "").take(32)
    }
}
