/*
 * Receives playback reports from a WebView page through JavascriptInterface methods, clamps and
 * normalizes them, and hands them to Kotlin callbacks on the main thread. Bridge calls arrive off
 * the main thread, so each method posts its result through a main-looper Handler and checks
 * isActive both on arrival and again when the post runs. Only progress reports are throttled,
 * using the last-dispatched fields; candle state and playback events pass straight through.
 */
package com.pelmetec.player.ui.screens

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.webkit.JavascriptInterface
import com.pelmetec.player.data.remote.WatchPartyPlaybackState
import kotlin.math.abs
import org.json.JSONObject

class PlaybackBridge(
    private val onPlaybackProgress: (Long, Long) -> Unit,
    private val onPlaybackEvent: (String, Long, Long) -> Unit,
    private val isActive: () -> Boolean = { true },
    private val onCandleState: (WatchPartyPlaybackState) -> Unit = {},
) {
    // Sentinel start values: duration is always clamped to zero or more, so it never equals
    // lastDurationSeconds on the first report, which therefore always dispatches.
    private var lastProgressSeconds = Long.MIN_VALUE
    private var lastDurationSeconds = Long.MIN_VALUE
    private var lastDispatchAt = 0L
    private val mainHandler = Handler(Looper.getMainLooper())

    @JavascriptInterface
    fun onCandleState(json: String) {
        // Inactive bridges and payloads over 4096 characters are dropped without parsing.
        if (!isActive() || json.length > 4096) return
        // Malformed JSON throws inside runCatching, so a bad payload is silently ignored.
        runCatching {
            val state = JSONObject(json)
            // Missing or non-finite times become 0, and negatives are clamped, e.g. time -3.7
            // gives -3, then 0. Season and episode below 1 become 1, and strings are cut to fixed
            // lengths.
            val playback = WatchPartyPlaybackState(
                event = state.optString("event", "timeupdate"),
                currentTime = state.optDouble("time", 0.0).takeIf(Double::isFinite)
                    ?.toLong()?.coerceAtLeast(0L) ?: 0L,
                duration = state.optDouble("duration", 0.0).takeIf(Double::isFinite)
                    ?.toLong()?.coerceAtLeast(0L) ?: 0L,
                season = state.optInt("season", 1).coerceAtLeast(1),
                episode = state.optInt("episode", 1).coerceAtLeast(1),
                candleApi = state.optString("candleApi", "").take(48),
                candleLanguage = state.optString("candleLanguage", "").take(100),
                candleAudio = state.optString("candleAudio", "").take(100),
                candleProvider = state.optString("candleProvider", "").take(100),
                paused = state.optBoolean("paused", false),
            )
            // Rechecked here because the bridge may turn inactive before the posted block runs.
            mainHandler.post { if (isActive()) onCandleState.invoke(playback) }
        }
    }

    @JavascriptInterface
    fun onProgress(currentSeconds: Double, durationSeconds: Double) {
        runCatching {
            if (!isActive() || !currentSeconds.isFinite()) return
            val current = currentSeconds.toLong().coerceAtLeast(0L)
            val duration = if (durationSeconds.isFinite()) durationSeconds.toLong().coerceAtLeast(0L) else 0L
            val now = SystemClock.elapsedRealtime()
            // Throttle: dispatch on a jump of 2s or more, a duration change, or after 900 ms
            val shouldDispatch =
                abs(current - lastProgressSeconds) >= 2 ||
                    duration != lastDurationSeconds ||
                    now - lastDispatchAt >= 900L
            // Example: 500 ms after a dispatch at 10s, a report of 11s is skipped but 12s
            // dispatches.
            if (!shouldDispatch) return
            lastProgressSeconds = current
            lastDurationSeconds = duration
            lastDispatchAt = now
            mainHandler.post {
                if (isActive()) {
                    runCatching { onPlaybackProgress(current, duration) }
                }
            }
        }
    }

    @JavascriptInterface
    fun onPlaybackEvent(eventName: String, currentSeconds: Double, durationSeconds: Double) {
        runCatching {
            if (!isActive() || !currentSeconds.isFinite()) return
            // Matching is case-insensitive ("PAUSE" becomes "pause"), and unknown names fall back
            // to "timeupdate", so the callback only sees a fixed set.
            val event = when (eventName.lowercase()) {
                "play",
                "pause",
                "seeked",
                "ended",
                "timeupdate"
                -> eventName.lowercase()
                // "seeking" is reported as "seeked"
                "seeking" -> "seeked"
                else -> "timeupdate"
            }
            val current = currentSeconds.toLong().coerceAtLeast(0L)
            val duration = if (durationSeconds.isFinite()) durationSeconds.toLong().coerceAtLeast(0L) else 0L
            // Events are not throttled and do not update the progress throttle fields.
            mainHandler.post {
                if (isActive()) {
                    runCatching { onPlaybackEvent.invoke(event, current, duration) }
                }
            }
        }
    }
}
