/*
 * Loads the top-rated series row by handing loadDiscoveryRow its state, the TV fallback titles,
 * and fetchTopRatedTv.
 */
package com.pelmetec.player.ui

suspend fun PelmeTecViewModel.loadTopRatedSeriesRow() {
    loadDiscoveryRow(
        state = _topRatedSeriesState,
        fallbackTitles = fallbackTvTitles(),
        fetcher = { fetchTopRatedTv() },
    )
}
