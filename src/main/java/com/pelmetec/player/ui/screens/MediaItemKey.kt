package com.pelmetec.player.ui.screens

import com.pelmetec.player.data.model.TmdbMedia

/** `key` slot of a TMDB media row's `items` call: maps an index to the key of its item. */
class MediaItemKey(
    private val key: (TmdbMedia) -> Any,
    private val items: List<TmdbMedia>,
) : (Int) -> Any {
    /**
     * The key must be unique within the row, since a lazy list rejects duplicate keys; index must
     * be in range.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
