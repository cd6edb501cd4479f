/*
 * Callbacks for watch-party connection and room events; each method has an empty default body, so
 * implementers override only those they need.
 */
package com.pelmetec.player.data.remote

interface WatchPartyEventListener {
    fun onHello(session: WatchPartySession, room: WatchPartyRoom) {}
    fun onRole(session: WatchPartySession) {}
    fun onPresence(viewerCount: Int, hostPresent: Boolean) {}
    fun onPlaybackState(state: WatchPartyPlaybackState) {}
    fun onChat(message: WatchPartyChatMessage) {}
    fun onError(message: String) {}
    fun onOpen() {}
    fun onClosed() {}
    fun onReconnecting() {}
}
