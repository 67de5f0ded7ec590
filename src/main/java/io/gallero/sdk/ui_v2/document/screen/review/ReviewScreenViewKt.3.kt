package io.gallero.sdk.ui_v2.document.screen.review

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import io.gallero.sdk.ui_v2.common.components.GalleroCameraHint
import io.gallero.sdk.ui_v2.common.utils.textValue
import io.gallero.sdk.ui_v2.document.configuration.ReviewScreenConfiguration
import io.gallero.sdk.ui_v2.document.screen.ProgressType

// Bottom row of the review screen: the zoom button and the page counter.
@Composable
private fun ReviewBottomElements(
    modifier: Modifier = Modifier,
    config: ReviewScreenConfiguration,
    onUiAction: (ReviewUiAction) -> Unit,
    progressType: ProgressType?,
    pagesCount: Int,
    pagerState: PagerState,
) {
    // Full width with a wrapped height, so each child places itself at the bottom with its own
    // align.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .wrapContentHeight(),
        contentAlignment = Alignment.TopStart
    ) {
        if (config.zoomButton.visible) {
            val zoomButton = config.zoomButton
            // Enabled only while no progress type is active, so it is not clickable during
            // processing.
            ZoomButton(
                modifier = Modifier
                    .padding(16.dp)
                    .size(48.dp)
                    .align(Alignment.BottomEnd),
                zoomButton,
                onClick = { onUiAction(ReviewUiAction.PageZoomClick) },
                isNotProcessing = progressType == null,
            )
        }
        // Hidden for a single page or when the config turns it off. The title's format string gets
        // two integers: the one-based current page and the total. PagerState.currentPage is
        // zero-based, so the third of five pages gives 3 and 5.
        GalleroCameraHint(
            modifier = Modifier
                .wrapContentWidth()
                .sizeIn(minHeight = 24.dp)
                .padding(bottom = 16.dp)
                .align(Alignment.BottomCenter),
            visible = pagesCount > 1 && config.pageCounter.visible,
            background = config.pageCounter.background,
            title = config.pageCounter.title.copy(
                text = String.format(
                    config.pageCounter.title.textValue(),
                    pagerState.currentPage + 1, pagesCount
                ),
            ),
        )
    }
}
