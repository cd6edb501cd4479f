/*
 * Suspends while the pager animates to page idx, instead of jumping there.
 */
package com.pelmetec.player.ui.screens

import androidx.compose.foundation.pager.PagerState

internal suspend fun scrollToPage(pagerState: PagerState, idx: Int) {
    pagerState.animateScrollToPage(idx)
}
