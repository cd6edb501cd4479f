/*
 * Compares media by vote average and counts a null average as 0.0, so unrated items rank alongside
 * zero-rated ones.
 */
package com.pelmetec.player.ui

import com.pelmetec.player.data.model.TmdbMedia
import kotlin.comparisons.compareValues

class VoteAverageDescendingComparator : Comparator<TmdbMedia> {
    override fun compare(a: TmdbMedia, b: TmdbMedia): Int {
        // Descending order: higher scores first
        return compareValues(b.voteAverage ?: 0.0, a.voteAverage ?: 0.0)
    }
}
