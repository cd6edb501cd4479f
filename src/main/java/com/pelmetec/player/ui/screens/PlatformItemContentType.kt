package com.pelmetec.player.ui.screens

/** `contentType` slot of the platform-filter row's `items` call: maps an index to the content type of its platform. */
class PlatformItemContentType(
    private val contentType: (String) -> Any?,
    private val items: List<String>,
) : (Int) -> Any? {
    /**
     * Index must be in range; equal types let chips reuse compositions.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
