package com.pelmetec.player.ui.screens

/** Replaces the capturing `items(items, key = key)` index-to-key provider. */
class HomeScreenItemKey<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    /**
     * Lazy lists reject duplicate keys, so key must differ across items.
     */
    override fun invoke(i: Int): Any = key(items[i])
}
