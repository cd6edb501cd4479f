/*
 * Turns a two-argument key function into an index-only lookup by reading items[index].
 */
package com.pelmetec.player.ui.screens

internal class CategoryRowItemKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
