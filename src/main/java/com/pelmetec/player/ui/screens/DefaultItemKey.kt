/*
 * Returns null as the key for every item, ignoring its argument.
 */
package com.pelmetec.player.ui.screens

private object DefaultItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
