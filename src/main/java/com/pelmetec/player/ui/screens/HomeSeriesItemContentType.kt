package com.pelmetec.player.ui.screens

class HomeSeriesItemContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : Function1<Int, Any?> {
    /**
     * p1 must be a valid index into items, or this throws IndexOutOfBoundsException.
     */
    override fun invoke(p1: Int): Any? = contentType(items[p1])
}
