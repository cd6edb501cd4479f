package com.pelmetec.player.ui

suspend fun PelmeTecViewModel.loadHboRow() {
    // HBO's network (49); the Prime row discovers Prime Video's and shows these fallback titles reversed.
    loadDiscoveryRow(_hboState, fallbackTvTitles()) {
        fetchHboTv()
    }
}
