package com.pelmetec.player.ui

suspend fun PelmeTecViewModel.loadHboRow() {
    // Same discovery call as the Prime row; only the fallback order differs.
    loadDiscoveryRow(_hboState, fallbackTvTitles()) {
        discoverTvMedia()
    }
}
