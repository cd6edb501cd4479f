/*
 * Loads the airing-today row by handing loadDiscoveryRow its state, the fetcher, and the TV
 * fallback titles in reversed order.
 */
package com.pelmetec.player.ui

suspend fun PelmeTecViewModel.loadAiringTodayRow() {
    loadDiscoveryRow(
        state = _airingTodayState,
        fallbackTitles = fallbackTvTitles().reversed(),
        fetcher = { fetchAiringTodayTv() },
    )
}
