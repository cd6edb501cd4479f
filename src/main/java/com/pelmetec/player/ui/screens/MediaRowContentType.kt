package com.pelmetec.player.ui.screens

import com.pelmetec.player.data.model.TmdbMedia

/**
 * Same index adapter for content types; an out-of-range index throws.
 */
internal fun mediaRowContentType(contentType: (List<TmdbMedia>) -> Any?, items: List<List<TmdbMedia>>) = { index: Int ->
    contentType(items[index])
}
