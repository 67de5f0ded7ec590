package io.gallero.sdk.ui_v2.document.screen.review

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import io.gallero.sdk.docprocessing.Page
import io.gallero.sdk.ui_v2.common.components.safeContentArea
import io.gallero.sdk.ui_v2.document.R
import io.gallero.sdk.ui_v2.document.configuration.ReviewScreenConfiguration
import io.gallero.sdk.ui_v2.document.screen.ProgressType
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.SharedFlow
import kotlin.math.abs

@Composable
private fun ReviewPagesView(
    modifier: Modifier = Modifier,
    config: ReviewScreenConfiguration,
    pages: List<Page>,
    pagerVisible: Boolean,
    currentPageIndex: Int,
    pagesCount: Int,
    onUiAction: (ReviewUiAction) -> Unit,
    progressType: ProgressType?,
    rotatePage: SharedFlow<CompletableDeferred<Boolean>>,
) {
    val safeContentArea = safeContentArea(modifier, false, false)
    BoxWithConstraints(modifier = safeContentArea) {
        // Landscape when the available area is wider than tall.
        val isHorizontal = maxWidth > maxHeight

        // 1. Creates and remembers a state for controlling and observing the PagerView's current position.
        // 2. The page count function is remembered per pages list.
        val pagerState = rememberPagerState(
            initialPage = currentPageIndex,
            pageCount = remember(pages) { { pages.size } } // Stabilize page count calculation
        )
        // Reading currentPage here recomposes on each page change, which restarts the effect keyed
        // on it.
        val currentPage = pagerState.currentPage

        // 3. Effect listens to changes in currentPage and notifies UI layer to sync.
        LaunchedEffect(currentPage) {
            // Also runs on first composition, so the starting page is reported as well.
            onUiAction(ReviewUiAction.PagerSwipeTo(pagerState.currentPage))
        }

        // 4. Effect scrolls pagerState when external currentPageIndex is changed.
        LaunchedEffect(currentPageIndex) {
            // Jumps without animation; if the UI layer echoes a swipe back as currentPageIndex,
            // this targets the page already shown.
            pagerState.scrollToPage(currentPageIndex)
        }

        Column(modifier = Modifier.fillMaxSize()) {
            // weight(1f) gives the pager all height left over after the bottom elements in
            // portrait.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .padding(top = 20.dp, bottom = 20.dp),
            ) {
                HorizontalPager(
                    state = pagerState,
                    modifier = Modifier
                        .pointerInput(Unit) {
                            awaitEachGesture {
                                // requireUnconsumed = false lets this see the down even when it
                                // was already consumed, so every touch starts a reported gesture.
                                val down = awaitFirstDown(requireUnconsumed = false)
                                // Reports the start and the end of each gesture to the UI layer.
                                onUiAction(ReviewUiAction.GestureState(down.id.value, isActive = true))
                                do {
                                    // The Initial pass sees each event before the page content can
                                    // consume it; the loop ends only once every pointer is lifted,
                                    // so multi-finger gestures report a single end.
                                    val event = awaitPointerEvent(PointerEventPass.Initial)
                                } while (event.changes.any { it.pressed })
                                onUiAction(ReviewUiAction.GestureState(down.id.value, isActive = false))
                            }
                        }
                        .alpha(if (pagerVisible) 1f else 0f),
                    contentPadding = PaddingValues(
                        horizontal = sideButtonWidth,
                        vertical = pagerContentVerticalPadding
                    ),
                    pageSpacing = sideButtonHalfWidth,
                    userScrollEnabled = progressType == null, // disabled while a progress is shown
                    key = { pages[it].uuid }, // Stable key per page
                ) { index ->
                    ReviewPageView(
                        page = pages[index],
                        rotatePageRequest = rotatePage,
                        onPolygonEvent = { onUiAction(it) },
                        onPageUpdated = { onUiAction(it) }
                    )
                }

                // derivedStateOf makes readers recompose only when this flag flips, not on every
                // frame of the offset while dragging.
                val hideNavButtons by remember {
                    derivedStateOf {
                        // True only while the pager rests within 5% of a page width of a page,
                        // e.g. an offset of 0.03 gives true and 0.2 gives false, so the side
                        // buttons can be pressed only when no swipe is under way.
                        abs(pagerState.currentPageOffsetFraction) < 0.05f
                    }
                }
                // Right below the swipeable pager overlay the page switch buttons.
                Box(modifier = Modifier.fillMaxSize()) {
                    // Enabled only when a previous page exists and the pager is settled.
                    PageSideButton(
                        Modifier
                            .width(sideButtonWidth)
                            .fillMaxHeight()
                            .align(Alignment.CenterStart),
                        button = config.switchPreviousPageButton,
                        iconRes = R.drawable.ic_review_go_previous_page,
                        enabled = pagerState.currentPage > 0 && hideNavButtons,
                        visible = progressType == null, // Hidden while a progress is shown
                        onClick = { onUiAction(ReviewUiAction.GoPreviousPage) }
                    )
                    // Enabled only below the last index, e.g. with pagesCount 5 on pages 0 to 3,
                    // and only when the pager is settled.
                    PageSideButton(
                        Modifier
                            .width(sideButtonWidth)
                            .fillMaxHeight()
                            .align(Alignment.CenterEnd),
                        button = config.switchNextPageButton,
                        iconRes = R.drawable.ic_review_go_next_page,
                        enabled = pagerState.currentPage < pagesCount - 1 && hideNavButtons,
                        visible = progressType == null, // Hidden while a progress is shown
                        onClick = { onUiAction(ReviewUiAction.GoNextPage) }
                    )
                }
            }
            // In portrait the bottom elements sit below the pager; in landscape they overlay the bottom of the screen.
            if (!isHorizontal) {
                ReviewBottomElements(
                    modifier = Modifier,
                    config = config,
                    onUiAction = onUiAction,
                    progressType = progressType,
                    pagesCount = pagesCount,
                    pagerState = pagerState,
                )
            }
        }
        // Placed after the Column in the same box, so it draws over the bottom of the pager.
        if (isHorizontal) {
            ReviewBottomElements(
                modifier = Modifier.align(Alignment.BottomCenter),
                config = config,
                onUiAction = onUiAction,
                progressType = progressType,
                pagesCount = pagesCount,
                pagerState = pagerState,
            )
        }
    }
}
