/*
 * Orders media highest vote average first by comparing second before first, and null averages
 * count as 0.0.
 */
package com.pelmetec.player.ui

import com.pelmetec.player.data.model.TmdbMedia
import kotlin.comparisons.compareValues

class VoteAverageDescendingFallbackComparator : Comparator<TmdbMedia> {
    override fun compare(first: TmdbMedia, second: TmdbMedia): Int {
        return compareValues(
            second.voteAverage ?: 0.0,
            first.voteAverage ?: 0.0
        )
    }
}
