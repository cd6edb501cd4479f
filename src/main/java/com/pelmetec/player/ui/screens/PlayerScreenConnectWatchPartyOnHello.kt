/*
 * Applies the server's hello reply after joining a watch party room. It records the session role,
 * marks the connection live and no longer busy, and copies the room's visibility, viewer count,
 * host presence and chat into screen state. For a guest, if the room carries a playback state,
 * that state goes to applyGuestWatchPartyState so the player catches up with the room; a host
 * skips this step. The role is written first, and applyGuestWatchPartyState receives that same
 * role state.
 */
package com.pelmetec.player.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.pelmetec.player.data.model.CustomServer
import com.pelmetec.player.data.model.TmdbTvDetail
import com.pelmetec.player.data.remote.WatchPartyChatMessage
import com.pelmetec.player.data.remote.WatchPartyPlaybackState
import com.pelmetec.player.data.remote.WatchPartyRoom
import com.pelmetec.player.data.remote.WatchPartySession
import com.pelmetec.player.ui.PelmeTecViewModel
import com.pelmetec.player.ui.UiState

internal class PlayerScreenConnectWatchPartyOnHello(
    private val session: WatchPartySession,
    private val room: WatchPartyRoom,
    private val watchPartyRole: MutableState<String>,
    private val watchPartyConnected: MutableState<Boolean>,
    private val watchPartyConnecting: MutableState<Boolean>,
    private val watchPartyBusy: MutableState<Boolean>,
    private val watchPartyStatus: MutableState<String>,
    private val roomId: String,
    private val watchPartyRoomId: MutableState<String>,
    private val watchPartyPublicDraft: MutableState<Boolean>,
    private val watchPartyViewerCount: MutableState<Int>,
    private val watchPartyHostPresent: MutableState<Boolean>,
    private val watchPartyChatMessages: MutableState<List<WatchPartyChatMessage>>,
    private val mediaType: String,
    private val viewModel: PelmeTecViewModel,
    private val serverList: State<List<CustomServer>>,
    private val activeServer: State<CustomServer?>,
    private val currentSeason: MutableState<Int>,
    private val currentEpisode: MutableState<Int>,
    private val tvState: State<UiState<TmdbTvDetail>>,
    private val tmdbId: Int,
    private val watchPartyPlaybackCommand: MutableState<WatchPartyPlaybackState?>,
    private val watchPartyPlaybackCommandKey: MutableState<Long>,
    private val watchPartyResumeOverrideSeconds: MutableState<Long?>,
) {
    suspend operator fun invoke() {
        watchPartyRole.setWatchPartyRole(session.role)
        watchPartyConnected.setWatchPartyConnected(true)
        watchPartyConnecting.setWatchPartyConnecting(false)
        watchPartyBusy.setWatchPartyBusy(false)
        // Only the exact role value "host" shows Hosting; any other value shows Joined.
        watchPartyStatus.setWatchPartyStatus(if (session.role == "host") "Hosting" else "Joined")
        // A blank id from the server falls back to the roomId passed in. For example, a room.id of
        // only spaces stores roomId instead.
        watchPartyRoomId.setWatchPartyRoomId(room.id.ifBlank { roomId })
        applyWatchPartyRoomSnapshot(
            watchPartyPublicDraft = watchPartyPublicDraft,
            watchPartyViewerCount = watchPartyViewerCount,
            watchPartyHostPresent = watchPartyHostPresent,
            watchPartyChatMessages = watchPartyChatMessages,
            room = room,
        )
        // Hosts return here, so the room's stored playback state is not applied to their player.
        if (session.role == "host") return
        // A room with no playback state leaves the guest's player as it is.
        room.state?.let { state ->
            applyGuestWatchPartyState(
                mediaType = mediaType,
                watchPartyRole = watchPartyRole,
                viewModel = viewModel,
                serverList = serverList,
                activeServer = activeServer,
                currentSeason = currentSeason,
                currentEpisode = currentEpisode,
                tvState = tvState,
                tmdbId = tmdbId,
                watchPartyPlaybackCommand = watchPartyPlaybackCommand,
                watchPartyPlaybackCommandKey = watchPartyPlaybackCommandKey,
                watchPartyResumeOverrideSeconds = watchPartyResumeOverrideSeconds,
                state = state,
            )
        }
    }
}
