package com.pelmetec.player.ui.screens

class HomeSeriesItemKey(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : Function1<Int, Any> {
    /**
     * p1 must be a valid index into items; the key comes from the element at that position.
     */
    override fun invoke(p1: Int): Any = key(items[p1])
}
