package com.pelmetec.player.data.remote

import kotlin.math.abs
import kotlin.ranges.coerceAtLeast

data class WatchPartyPlaybackState(
    val event: String = "timeupdate",
    val currentTime: Long = 0L,
    val duration: Long = 0L,
    val season: Int = 1,
    val episode: Int = 1,
    val server: String = "candle",
    val candleApi: String = "",
    val candleLanguage: String = "",
    val candleAudio: String = "",
    val candleProvider: String = "",
    val paused: Boolean = false,
    val updatedAt: Long = System.currentTimeMillis()
) {
    // Extrapolates the position by the seconds since the last update while playback is running,
    // clamped to just before the end when the duration is known.
    fun effectiveCurrentTime(now: Long = System.currentTimeMillis()): Long {
        // An updatedAt of 0 or a pause/ended event freezes the position even when paused is false.
        val shouldAdvance = updatedAt > 0L && !paused && event !in setOf("pause", "ended")
        val elapsed = if (shouldAdvance) ((now - updatedAt) / 1000L).coerceAtLeast(0L) else 0L
        val value = (currentTime + elapsed).coerceAtLeast(0L)
        // With duration 100, currentTime 95 and 10 s elapsed, this returns 99, not 105; a duration
        // of 0 or 1 skips the clamp.
        return if (duration > 1L) minOf(duration - 1L, value) else value
    }

    fun isMeaningfullyDifferentFrom(currentSeconds: Long): Boolean {
        // Positions within 12 seconds either way count as in sync; a negative local position is
        // treated as zero.
        return abs(this.effectiveCurrentTime() - currentSeconds.coerceAtLeast(0L)) > 12L
    }
}
