/*
 * Turns a per-element content-type function into an index-based one by applying it to
 * items[index].
 */
package com.pelmetec.player.ui.screens

class HomeSeriesItemContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    /**
     * index must be a valid index into items, or this throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
