/*
 * Gives every lazy-list item the content type "media_card", after casting the item to TmdbMedia.
 */
package com.pelmetec.player.ui.screens

import com.pelmetec.player.data.model.TmdbMedia

internal class CategoryRowContentType(private val items: List<Any?>) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        val item = items[index] as TmdbMedia
        return "media_card"
    }
}
