/*
 * Fills the Prime row from fetchPrimeTv, with the shared fallback TV titles reversed.
 */
package com.pelmetec.player.ui

suspend fun PelmeTecViewModel.loadPrimeTvRow() {
    loadDiscoveryRow(_primeState, fallbackTvTitles().reversed()) {
        fetchPrimeTv()
    }
}
