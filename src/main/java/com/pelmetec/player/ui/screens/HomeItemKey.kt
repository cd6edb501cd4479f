package com.pelmetec.player.ui.screens

/** `key` slot of a home screen `items` call: maps an index to the key of its item. */
class HomeItemKey(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    /**
     * Keys must be unique across the list, since a lazy list rejects duplicates; index must be in
     * range.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
