/*
 * Orders watch progress newest first by comparing updatedAt with the arguments swapped, which
 * reverses the natural order.
 */
package com.pelmetec.player.ui

import com.pelmetec.player.data.model.WatchProgress

private object UpdatedAtDescendingComparator : Comparator<WatchProgress> {
    override fun compare(a: WatchProgress, b: WatchProgress): Int = compareValues(b.updatedAt, a.updatedAt)
}
