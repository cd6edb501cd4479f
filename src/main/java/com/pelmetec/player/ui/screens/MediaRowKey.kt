/*
 * Turns a row-level key function into an index-based lookup that returns the key of the row at
 * each position.
 */
package com.pelmetec.player.ui.screens

import com.pelmetec.player.data.model.TmdbMedia

internal fun mediaRowKey(key: (List<TmdbMedia>) -> Any, items: List<List<TmdbMedia>>) = { index: Int ->
    key(items[index])
}

private class MediaRowKey(private val key: (Any?) -> Any?, private val items: List<TmdbMedia>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
