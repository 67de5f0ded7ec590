/*
 * Animates the pager to the given index only when it differs from the current page.
 */
package io.gallero.sdk.ui_v2.document.screen.review

import androidx.compose.foundation.pager.PagerState

internal suspend fun scrollToPageIfNeeded(
    pagerState: PagerState,
    currentPageIndex: Int,
) {
    if (pagerState.currentPage != currentPageIndex) {
        pagerState.animateScrollToPage(currentPageIndex)
    }
}
