package com.pelmetec.player.ui.screens

import com.pelmetec.player.data.model.TmdbMedia

/**
 * Maps a lazy list index to the key of the media at that index.
 */
private class MediaRowKey(private val key: (Any?) -> Any?, private val items: List<TmdbMedia>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
