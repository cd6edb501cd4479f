package com.pelmetec.player.ui.screens

class HomeHistoryItemKey(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    /**
     * index must be a valid index into items; the key comes from the element at that position.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
