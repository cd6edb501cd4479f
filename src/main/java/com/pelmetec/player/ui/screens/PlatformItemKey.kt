package com.pelmetec.player.ui.screens

/** `key` slot of the platform-filter row's `items` call: maps an index to the key of its platform. */
class PlatformItemKey(
    private val key: (String) -> Any,
    private val items: List<String>,
) : (Int) -> Any {
    /**
     * Keys must be unique across platforms, since a lazy list rejects duplicates; index must be in
     * range.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
