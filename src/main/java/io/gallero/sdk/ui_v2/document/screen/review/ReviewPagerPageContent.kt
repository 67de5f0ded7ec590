/*
 * Adapts ReviewPagerPage to a pager's page slot. Each call renders one page that fills the
 * available space, passing its index along with the same page list, pager state, rotation flow and
 * action callback.
 */
package io.gallero.sdk.ui_v2.document.screen.review

import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.fillMaxSize
import io.gallero.sdk.docprocessing.Page
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.SharedFlow

/**
 * Every page the pager composes receives these constructor values unchanged.
 */
internal class ReviewPagerPageContent(
    private val pages: List<Page>,
    private val pagerState: PagerState,
    private val rotatePage: SharedFlow<CompletableDeferred<Boolean>>,
    private val onUiAction: (ReviewUiAction) -> Unit,
) {
    @Composable
    fun PagerScope.Content(index: Int) {
        ReviewPagerPage(
            modifier = Modifier.fillMaxSize(),
            pagerIndex = index,
            pages = pages,
            pagerState = pagerState,
            rotatePage = rotatePage,
            onUiAction = onUiAction,
        )
    }
}
