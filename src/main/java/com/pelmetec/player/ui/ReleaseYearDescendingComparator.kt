/*
 * Orders media newest release year first, and a missing or non-numeric year counts as 0.
 */
package com.pelmetec.player.ui

import com.pelmetec.player.data.model.TmdbMedia

class ReleaseYearDescendingComparator : Comparator<TmdbMedia> {
    override fun compare(a: TmdbMedia, b: TmdbMedia): Int {
        // Most recent first
        return (b.releaseYear?.toIntOrNull() ?: 0)
            .compareTo(a.releaseYear?.toIntOrNull() ?: 0)
    }
}
