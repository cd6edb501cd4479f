/*
 * Turns a row-level content-type function into an index-based lookup that returns the type of the
 * row at each position.
 */
package com.pelmetec.player.ui.screens

import com.pelmetec.player.data.model.TmdbMedia

/**
 * An index outside items throws IndexOutOfBoundsException.
 */
internal fun mediaRowContentType(contentType: (List<TmdbMedia>) -> Any?, items: List<List<TmdbMedia>>) = { index: Int ->
    contentType(items[index])
}

private class MediaRowContentType(private val contentType: (Any?) -> Any?, private val items: List<TmdbMedia>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
