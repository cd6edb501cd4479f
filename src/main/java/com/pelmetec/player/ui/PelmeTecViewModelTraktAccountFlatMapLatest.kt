/*
 * Forwards the repository's Trakt account flow for one id to the given collector, null values
 * included. It suspends until that flow ends or its coroutine is cancelled.
 */
package com.pelmetec.player.ui

import com.pelmetec.player.data.model.TraktAccount
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

class PelmeTecViewModelTraktAccountFlatMapLatest(
    private val model: PelmeTecViewModel,
) {
    suspend operator fun invoke(
        collector: FlowCollector<TraktAccount?>,
        value: String,
    ) {
        // Relays each account entry for this id, null included, until that flow completes.
        collector.emitAll(model.repository.getTraktAccountFlow(value))
    }
}
