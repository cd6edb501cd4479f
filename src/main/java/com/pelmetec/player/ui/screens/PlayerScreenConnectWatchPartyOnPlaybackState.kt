/*
 * Forwards one playback state update from the watch party to applyGuestWatchPartyState. It passes
 * along every piece of player and watch party state that function takes, including the media type,
 * server lists, current season and episode, TV details, TMDB id and the playback command slots.
 * Unlike the hello handler, it does not check the role. It passes watchPartyRole through
 * unchanged.
 */
package com.pelmetec.player.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.pelmetec.player.data.model.CustomServer
import com.pelmetec.player.data.model.TmdbTvDetail
import com.pelmetec.player.data.remote.WatchPartyPlaybackState
import com.pelmetec.player.ui.PelmeTecViewModel
import com.pelmetec.player.ui.UiState

internal class PlayerScreenConnectWatchPartyOnPlaybackState(
    private val state: WatchPartyPlaybackState,
    private val mediaType: String,
    private val watchPartyRole: MutableState<String>,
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
    /**
     * The state is fixed when the handler is built, so each call applies that same update again;
     * invoke is suspend and must run inside a coroutine.
     */
    suspend operator fun invoke() {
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
