/*
 * Reverses compareValues on watchedAt by passing b before a, so larger timestamps sort first.
 */
package com.pelmetec.player.ui

import com.pelmetec.player.data.model.WatchHistory

import java.util.Comparator

import kotlin.comparisons.compareValues

// Orders watch history entries newest first
class WatchHistoryByWatchedAtDescending : Comparator<WatchHistory> {
    override fun compare(a: WatchHistory, b: WatchHistory): Int =
        compareValues(b.watchedAt, a.watchedAt)
}
