/*
 * Wraps another media comparator and breaks its ties by id, with the larger id first.
 */
package com.pelmetec.player.ui

import com.pelmetec.player.data.model.TmdbMedia
import kotlin.comparisons.compareValues

class ThenByIdDescendingComparator(
    private val comparator: Comparator<TmdbMedia>
) : Comparator<TmdbMedia> {
    override fun compare(first: TmdbMedia, second: TmdbMedia): Int {
        val base = comparator.compare(first, second)

        return if (base != 0) {
            base
        } else {
            // Swapping the arguments makes the order descending, so items with ids 7 and 3 come
            // out as 7 then 3.
            compareValues(second.id, first.id)
        }
    }
}
