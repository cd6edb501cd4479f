/*
 * Wraps a nullable id flow as a non-null Flow<String>. Every collect goes through
 * PelmeTecViewModelUserIdMapCollector, which swaps each null for the view model's guest id.
 */
package com.pelmetec.player.ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PelmeTecViewModelUserIdMap(
    private val flow: Flow<String?>,
    private val model: PelmeTecViewModel,
) : Flow<String> {
    /**
     * Each collect re-collects the upstream id flow and applies the guest fallback again.
     */
    override suspend fun collect(collector: FlowCollector<String>) {
        flow.collect(
            PelmeTecViewModelUserIdMapCollector(collector, model),
        )
    }
}
