package com.pelmetec.player.ui.screens

/** Default `contentType` slot of the platform-filter row's `items` call: no item has a content type. */
object PlatformItemNoKey : (String) -> Any? {
    /**
     * Ignores its argument and returns null for every platform.
     */
    override fun invoke(item: String): Any? = null
}
