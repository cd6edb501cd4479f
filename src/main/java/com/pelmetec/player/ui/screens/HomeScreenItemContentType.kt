package com.pelmetec.player.ui.screens

/** Replaces the capturing `items(items, contentType = contentType)` index-to-content-type provider. */
class HomeScreenItemContentType<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    /**
     * Items sharing a content type can reuse compositions; null is a valid type.
     */
    override fun invoke(i: Int): Any? = contentType(items[i])
}
