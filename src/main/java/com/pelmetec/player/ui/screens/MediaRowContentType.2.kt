package com.pelmetec.player.ui.screens

import com.pelmetec.player.data.model.TmdbMedia

/**
 * Maps a lazy list index to the content type of the media at that index.
 */
private class MediaRowContentType(private val contentType: (Any?) -> Any?, private val items: List<TmdbMedia>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
