package com.pelmetec.player.ui.screens

import com.pelmetec.player.data.model.TmdbMedia

/**
 * Adapts an item-based key to index lookup; index must be within items.
 */
internal fun mediaRowKey(key: (List<TmdbMedia>) -> Any, items: List<List<TmdbMedia>>) = { index: Int ->
    key(items[index])
}
