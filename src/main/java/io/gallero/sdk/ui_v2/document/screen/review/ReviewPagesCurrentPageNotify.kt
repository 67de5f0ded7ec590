/*
 * Reports the pager's current page index to the UI action handler as CurrentPageChanged.
 */
package io.gallero.sdk.ui_v2.document.screen.review

import androidx.compose.foundation.pager.PagerState

internal fun notifyCurrentPage(
    onUiAction: (ReviewUiAction) -> Unit,
    pagerState: PagerState,
) {
    onUiAction(ReviewUiAction.CurrentPageChanged(pagerState.currentPage))
}
