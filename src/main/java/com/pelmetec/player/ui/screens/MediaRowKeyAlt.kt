/*
 * Maps a lazy-list index to the key of the item at that index.
 */
package com.pelmetec.player.ui.screens

private class MediaRowKeyAlt(private val key: (Any?) -> Any?, private val items: List<Any>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
