package com.pelmetec.player.ui.screens

import com.pelmetec.player.data.model.TmdbMedia

/** `contentType` slot of a TMDB media row's `items` call: maps an index to the content type of its item. */
class MediaItemContentType(
    private val contentType: (TmdbMedia) -> Any?,
    private val items: List<TmdbMedia>,
) : (Int) -> Any? {
    /**
     * Items that return equal types can reuse each other's compositions; index must be in range.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
