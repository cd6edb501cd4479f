// Stands in for the watch-party server (pelmetec.party.url, path api/watch-party): POST creates a
// room, GET ?room= loads one, GET ?public=1 lists the public rooms, and the WebSocket on the same
// path greets each viewer (hello, host when the host token matches), relays the host's playback
// state to the guests, chat to everyone and presence on every join and leave; an unknown room is
// closed with code 4004.
package com.pelmetec.player.stubs

import java.security.SecureRandom
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest

class WatchPartyStub(private val clock: () -> Long = System::currentTimeMillis) : Dispatcher() {
    private class Peer(val socket: WebSocket, val name: String, val host: Boolean)

    private class Room(
        val id: String, val hostToken: String, val url: String, val media: MutableMap<String, Any?>,
        val public: Boolean, val hostName: String, val createdAt: Long,
    ) {
        var state: Map<String, Any?>? = null
        val chat = mutableListOf<Map<String, Any?>>()
        val peers = mutableListOf<Peer>()
    }

    private val lock = Any()
    private val rooms = LinkedHashMap<String, Room>()
    private val random = SecureRandom()

    /** Ids of the rooms created so far. */
    val roomIds: List<String> get() = synchronized(lock) { rooms.keys.toList() }

    /** A room as the host sees it (with its hostToken), or null. */
    fun room(id: String): Map<String, Any?>? = synchronized(lock) { rooms[id]?.let { snapshot(it, withToken = true) } }

    /** Forgets every room; connected viewers are closed with 4004 as for a room that is gone. */
    fun reset() = synchronized(lock) {
        rooms.values.flatMap { it.peers }.forEach { it.socket.close(CLOSE_NOT_FOUND, "Room closed") }
        rooms.clear()
    }

    override fun dispatch(request: RecordedRequest): MockResponse {
        val url = request.requestUrl ?: return jsonResponse(404, mapOf("ok" to false, "error" to "Not found"))
        if (url.encodedPath.trimEnd('/') != "/api/watch-party") return jsonResponse(404, mapOf("ok" to false, "error" to "Not found"))
        if (request.getHeader("Upgrade").equals("websocket", ignoreCase = true)) {
            return MockResponse().withWebSocketUpgrade(
                SocketListener(url.queryParameter("room").orEmpty(), url.queryParameter("name").orEmpty(), url.queryParameter("token").orEmpty()),
            )
        }
        return when {
            request.method == "POST" -> create(StubJson.parseOrNull(request.body.readUtf8()) as? Map<*, *>, "http://${request.getHeader("Host")}")
            request.method != "GET" -> jsonResponse(405, mapOf("ok" to false, "error" to "Method not allowed"))
            url.queryParameter("public") == "1" -> synchronized(lock) {
                val listed = rooms.values.filter { it.public }
                    .sortedWith(compareByDescending<Room> { it.peers.size }.thenByDescending { it.createdAt })
                jsonResponse(200, mapOf("ok" to true, "rooms" to listed.map { publicEntry(it) }))
            }
            url.queryParameter("room").isNullOrBlank() -> jsonResponse(400, mapOf("ok" to false, "error" to "Missing room code"))
            else -> synchronized(lock) {
                rooms[url.queryParameter("room")]?.let { jsonResponse(200, mapOf("ok" to true, "room" to snapshot(it, withToken = false))) }
                    ?: jsonResponse(404, mapOf("ok" to false, "error" to "Watch party not found"))
            }
        }
    }

    private fun create(body: Map<*, *>?, origin: String): MockResponse {
        val type = if (body?.get("type") == "tv") "tv" else "movie"
        val tmdbId = (body?.get("id") as? Number)?.toInt() ?: 0
        val title = body?.get("title")?.toString()?.trim()?.take(160).orEmpty()
        if (tmdbId <= 0) return jsonResponse(400, mapOf("ok" to false, "error" to "A title id is required"))
        if (title.isBlank()) return jsonResponse(400, mapOf("ok" to false, "error" to "A title is required"))
        val episodeOf = { key: String -> if (type == "tv") ((body?.get(key) as? Number)?.toInt() ?: 1).coerceAtLeast(1) else 1 }
        val media = mutableMapOf<String, Any?>(
            "type" to type, "id" to tmdbId, "season" to episodeOf("season"), "episode" to episodeOf("episode"), "title" to title,
            "server" to ((body?.get("server") as? String)?.ifBlank { null } ?: "candle"),
        )
        return synchronized(lock) {
            var id: String
            do {
                id = (1..10).map { ALPHABET[random.nextInt(ALPHABET.length)] }.joinToString("")
            } while (id in rooms)
            val token = (1..32).map { "0123456789abcdef"[random.nextInt(16)] }.joinToString("")
            val hostName = (body?.get("hostName") as? String)?.trim()?.take(40)?.ifBlank { null } ?: "Host"
            val room = Room(id, token, "$origin/api/watch-party?room=$id", media, body?.get("public") == true, hostName, clock())
            rooms[id] = room
            jsonResponse(200, mapOf("ok" to true, "room" to snapshot(room, withToken = true)))
        }
    }

    private inner class SocketListener(private val roomId: String, name: String, private val token: String) : WebSocketListener() {
        private val name = name.trim().take(40).ifBlank { "Viewer" }
        private var peer: Peer? = null

        override fun onOpen(webSocket: WebSocket, response: Response) = synchronized(lock) {
            val room = rooms[roomId]
            if (room == null) {
                webSocket.send(StubJson.write(mapOf("type" to "error", "error" to "Watch party not found")))
                webSocket.close(CLOSE_NOT_FOUND, "Room not found")
                return@synchronized
            }
            val joined = Peer(webSocket, name, host = token.isNotEmpty() && token == room.hostToken)
            peer = joined
            room.peers += joined
            val session = mapOf("role" to if (joined.host) "host" else "guest", "name" to name, "isActualHost" to joined.host, "isTemporaryHost" to false)
            webSocket.send(StubJson.write(mapOf("type" to "hello", "session" to session, "room" to snapshot(room, withToken = joined.host))))
            presence(room)
        }

        override fun onMessage(webSocket: WebSocket, text: String) = synchronized(lock) {
            val from = peer ?: return@synchronized
            val room = rooms[roomId]?.takeIf { from in it.peers } ?: return@synchronized
            val data = StubJson.parseOrNull(text) as? Map<*, *> ?: return@synchronized
            when (data["type"]) {
                "chat" -> {
                    val chatText = data["text"]?.toString()?.trim()?.take(500).orEmpty()
                    if (chatText.isEmpty()) return@synchronized
                    val now = clock()
                    val message = mapOf(
                        "id" to "$now-${room.chat.size + 1}", "name" to from.name, "text" to chatText,
                        "role" to if (from.host) "host" else "guest", "isSystem" to false, "createdAt" to now,
                    )
                    room.chat += message
                    if (room.chat.size > MAX_CHAT) room.chat.removeAt(0)
                    broadcast(room, mapOf("type" to "chat", "message" to message))
                }
                // Only the host drives playback; a guest's state is dropped.
                "state" -> if (from.host) {
                    val state = (data["state"] as? Map<*, *>)?.let { normaliseState(it) } ?: return@synchronized
                    room.state = state
                    if (room.media["type"] == "tv") {
                        room.media["season"] = state["season"]; room.media["episode"] = state["episode"]
                    }
                    room.media["server"] = state["server"]
                    broadcast(room, mapOf("type" to "state", "state" to state), except = from)
                }
            }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            webSocket.close(1000, null)
            leave()
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = leave()

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = leave()

        private fun leave() {
            synchronized(lock) {
                val gone = peer ?: return
                peer = null
                val room = rooms[roomId] ?: return
                if (room.peers.remove(gone)) presence(room)
            }
        }
    }

    private fun normaliseState(state: Map<*, *>): Map<String, Any?> {
        val event = state["event"]?.toString()?.lowercase()?.takeIf { it in EVENTS } ?: "timeupdate"
        val number = { key: String -> (state[key] as? Number)?.toDouble() ?: 0.0 }
        return mapOf(
            "event" to event,
            "currentTime" to number("currentTime").coerceAtLeast(0.0), "duration" to number("duration").coerceAtLeast(0.0),
            "season" to number("season").toInt().coerceAtLeast(1), "episode" to number("episode").toInt().coerceAtLeast(1),
            "server" to ((state["server"] as? String)?.ifBlank { null } ?: "candle"),
            "candleApi" to (state["candleApi"] as? String).orEmpty(), "candleLanguage" to (state["candleLanguage"] as? String).orEmpty(),
            "candleAudio" to (state["candleAudio"] as? String).orEmpty(), "candleProvider" to (state["candleProvider"] as? String).orEmpty(),
            "paused" to (state["paused"] as? Boolean ?: (event == "pause" || event == "ended")),
            "updatedAt" to clock(),
        )
    }

    private fun presence(room: Room) =
        broadcast(room, mapOf("type" to "presence", "viewerCount" to room.peers.size, "hostPresent" to room.peers.any { it.host }))

    private fun broadcast(room: Room, message: Map<String, Any?>, except: Peer? = null) {
        val text = StubJson.write(message)
        room.peers.filter { it !== except }.forEach { it.socket.send(text) }
    }

    private fun snapshot(room: Room, withToken: Boolean): Map<String, Any?> {
        val snapshot = linkedMapOf(
            "id" to room.id, "url" to room.url, "media" to room.media.toMap(), "public" to room.public, "hostName" to room.hostName,
            "viewerCount" to room.peers.size, "hostPresent" to room.peers.any { it.host }, "state" to room.state,
            "chatMessages" to room.chat.toList(), "createdAt" to room.createdAt,
        )
        if (withToken) snapshot["hostToken"] = room.hostToken
        return snapshot
    }

    private fun publicEntry(room: Room): Map<String, Any?> = mapOf(
        "id" to room.id, "title" to room.media["title"], "url" to room.url, "hostName" to room.hostName,
        "viewerCount" to room.peers.size, "media" to room.media.toMap(), "canJoin" to true,
        "isScheduled" to false, "scheduledStartAt" to 0, "isAdminHosted" to false,
    )

    private companion object {
        const val CLOSE_NOT_FOUND = 4004
        const val MAX_CHAT = 100
        const val ALPHABET = "abcdefghijklmnopqrstuvwxyz0123456789"
        val EVENTS = setOf("play", "pause", "seeked", "ended", "timeupdate")
    }
}
