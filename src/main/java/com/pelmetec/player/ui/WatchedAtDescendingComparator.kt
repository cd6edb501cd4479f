/*
 * Orders watch history most recently watched first by comparing the second entry's watchedAt
 * against the first's.
 */
package com.pelmetec.player.ui

import com.pelmetec.player.data.model.WatchHistory
import kotlin.comparisons.compareValues

class WatchedAtDescendingComparator : Comparator<WatchHistory> {
    override fun compare(a: WatchHistory, b: WatchHistory): Int {
        return compareValues(b.watchedAt, a.watchedAt)
    }
}
