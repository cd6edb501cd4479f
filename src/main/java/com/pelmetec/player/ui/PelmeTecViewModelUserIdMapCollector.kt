/*
 * Forwards ids downstream and swaps in model.guestUserId for null. That property is read again on
 * every emission.
 */
package com.pelmetec.player.ui

import kotlinx.coroutines.flow.FlowCollector

class PelmeTecViewModelUserIdMapCollector(
    private val collector: FlowCollector<String>,
    private val model: PelmeTecViewModel,
) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        // A null id becomes guestUserId, so downstream never receives null.
        collector.emit(value ?: model.guestUserId)
    }
}
