package com.pelmetec.player.ui

import com.pelmetec.player.data.model.CustomServer
import kotlinx.coroutines.flow.FlowCollector

/** Picks an initial active server from the emitted server list when none is set yet. */
internal class ActiveServerCollector(
    private val model: PelmeTecViewModel
) : FlowCollector<List<CustomServer>> {
    override suspend fun emit(value: List<CustomServer>) {
        // Fills only an empty selection, so an existing choice is never replaced. An enabled
        // default wins, then any enabled server; with none enabled it stays null.
        if (model._activeServer.value == null && value.isNotEmpty()) {
            val defaultServer = value.firstOrNull { it.isDefault && it.isEnabled }
                ?: value.firstOrNull { it.isEnabled }
            model._activeServer.value = defaultServer
        }
    }
}
