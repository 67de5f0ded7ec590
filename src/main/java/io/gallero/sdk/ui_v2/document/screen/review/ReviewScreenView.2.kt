package io.gallero.sdk.ui_v2.document.screen.review

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import io.gallero.sdk.docprocessing.Page
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.StyledText
import io.gallero.sdk.ui_v2.document.configuration.ReviewScreenConfiguration
import io.gallero.sdk.ui_v2.document.screen.ProgressType

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.SharedFlow

private fun buildTopBarTitle(
    viewModel: ReviewViewModel,
    toolbarTitleFormat: String,
    pagesCount: State<Int>
): StyledText {
    // Copying the configured title keeps its styling and replaces only the text. The format must
    // take one integer, e.g. "%d pages" with 3 gives "3 pages"; otherwise String.format throws.
    return viewModel.config.topBarTitle.copy(
        text = String.format(toolbarTitleFormat, pagesCount.value)
    )
}

@Composable
private fun ReviewScreenView(
    modifier: Modifier = Modifier,
    config: ReviewScreenConfiguration,
    pagesLimit: Int,
    pagesCount: Int,
    bottomBarBackground: GalleroColor,
    pages: List<Page>,
    pagerVisible: Boolean,
    currentPageIndex: Int,
    onUiAction: (ReviewUiAction) -> Unit,
    progressType: ProgressType,
    rotatePage: SharedFlow<CompletableDeferred<Boolean>>,
) {
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(config.backgroundColor.colorOrPalette()),
        contentAlignment = Alignment.TopStart,
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Any count other than one, including an empty list, goes to the pager view, so the
            // single-page view only ever sees pages[0] when it exists.
            if (pages.size == 1) {
                // weight(1f) lets the content take whatever height the bottom bar leaves, because
                // the Column measures unweighted children first.
                ReviewOnePageView(
                    Modifier
                        .fillMaxWidth()
                        .weight(1f),
                    config,
                    { pages[0] },
                    pagerVisible,
                    onUiAction, progressType, rotatePage
                )
            } else {
                ReviewPagesView(
                    Modifier
                        .fillMaxWidth()
                        .weight(1f),
                    config, pages,
                    pagerVisible,
                    currentPageIndex, pagesCount,
                    onUiAction, progressType, rotatePage
                )
            }

            // Receives pages.size, not the pagesCount parameter, together with the limit.
            ReviewBottomBar(
                Modifier
                    .fillMaxWidth()
                    .wrapContentHeight(),
                config.bottomBar,
                bottomBarBackground,
                onUiAction,
                progressType,
                pages.size,
                pagesLimit
            )
        }
    }
}
