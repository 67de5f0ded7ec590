/*
 * Compose views for the document review screen: a single-page view, a multi-page pager view and
 * their bottom controls. Each view gets its state as parameters and reports user input upward as
 * ReviewUiAction values through onUiAction. The single-page view reloads its image and calls
 * resetOnePageRotationOnNavigation when navigation lands on a route containing Review. It also
 * passes every deferred emitted on rotatePage to rotateOnePage. The pager view keeps the pager
 * position and the external currentPageIndex in sync both ways, and a non-null progressType turns
 * off paging, the side buttons and the zoom button.
 */
package io.gallero.sdk.ui_v2.document.screen.review

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import io.gallero.sdk.docprocessing.Page
import io.gallero.sdk.ui_v2.common.components.sharedZoomImage
import io.gallero.sdk.ui_v2.common.utils.LocalNavControllerProvider
import io.gallero.sdk.ui_v2.document.configuration.ReviewScreenConfiguration
import io.gallero.sdk.ui_v2.document.screen.ProgressType
import io.gallero.sdk.ui_v2.document.screen.Review
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.ui.input.pointer.PointerEventPass
import io.gallero.sdk.ui_v2.common.components.safeContentArea
import io.gallero.sdk.ui_v2.document.R
import kotlin.math.abs
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.pager.PagerState
import io.gallero.sdk.ui_v2.common.components.GalleroCameraHint
import io.gallero.sdk.ui_v2.common.utils.textValue

/**
 * Shows one page with double-tap zoom and an optional zoom button. It also reports page index 0 to
 * the UI layer once, when it first appears.
 */
@Composable
internal fun ReviewOnePageView(
    modifier: Modifier = Modifier,
    config: ReviewScreenConfiguration,
    pageProvider: () -> Page,
    imageVisible: Boolean,
    onUiAction: (ReviewUiAction) -> Unit,
    progressType: ProgressType?,
    rotatePage: SharedFlow<CompletableDeferred<Boolean>>,
) {
    // The page is read once, because remember has no keys; a different pageProvider passed later
    // has no effect while this view stays in composition.
    val page = remember { pageProvider() }
    // Counter passed to ReviewPageImage as a reload key. Each increment changes that argument,
    // which recomposes the image; it starts at 0.
    val imageReloadKey = remember { mutableIntStateOf(0) }
    val coroutineScope = rememberCoroutineScope()
    // Built once with this composition's scope, so any coroutines it launches are cancelled when
    // the view leaves composition.
    val reviewRotationState = remember { PageReviewRotationState(coroutineScope) }

    // Remembered so that the exact instance added to the NavController is the one removed on
    // dispose.
    val navDestChangeListener = remember {
        NavController.OnDestinationChangedListener { navController, _, _ ->
            val currentRoute = navController.visibleEntries.value.first().destination.route
            // A null route compares as false, so nothing reloads or resets in that case.
            if (currentRoute?.contains(Review.toString()) == true) {
                // Bumping the key reloads the image when the review destination becomes visible
                // again.
                imageReloadKey.intValue++
                coroutineScope.launch { resetOnePageRotationOnNavigation(reviewRotationState) }
            }
        }
    }
    LaunchedEffect(Unit) {
        // A single-page view always reports index 0, since it shows only one page.
        onUiAction(ReviewUiAction.CurrentPageChanged(0))
    }
    val navController = LocalNavControllerProvider.current
    // Keyed on the controller, so the listener is added again if a different NavController is
    // provided.
    LaunchedEffect(navController) {
        navController.addOnDestinationChangedListener(navDestChangeListener)
    }
    DisposableEffect(Unit) {
        onDispose {
            // Removing the listener on dispose stops navigation callbacks to a view that has left
            // the screen.
            navController.removeOnDestinationChangedListener(navDestChangeListener)
        }
    }
    LaunchedEffect(Unit) {
        // Collection runs in the effect's scope, so it stops when the view is disposed;
        // rotateOnePage gets the same rotation state and reload key the image uses.
        rotatePage.onEach { complete -> rotateOnePage(complete, reviewRotationState, imageReloadKey) }.launchIn(this)
    }
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(color = config.backgroundColor.colorOrPalette()),
        contentAlignment = Alignment.TopStart,
    ) {
        // pointerInput comes before padding, so double taps are caught across the whole box,
        // padding included. Alpha 0 hides the image but keeps its layout and its tap handling.
        val imageModifier = Modifier.fillMaxSize()
            .pointerInput(Unit) {
                detectTapGestures(onDoubleTap = {
                    onUiAction(ReviewUiAction.PageZoomClick)
                })
            }
            .alpha(if (imageVisible) 1f else 0f)
            .padding(horizontal = 16.dp, vertical = 24.dp)
            .sharedZoomImage(page.uuid)
            // Reports the container size to the rotation state
            .onGloballyPositioned { layoutCoordinates ->
                reviewRotationState.setContainerViewSize(layoutCoordinates.size)
            }
        ReviewPageImage(imageModifier, page, imageReloadKey.intValue, reviewRotationState)
        // The zoom button is disabled while a progress is shown and is clickable only when
        // progressType is null.
        if (config.zoomButton.visible) {
            ZoomButton(
                modifier = Modifier
                    .padding(16.dp)
                    .size(48.dp)
                    .align(Alignment.BottomEnd),
                config.zoomButton,
                { onUiAction(ReviewUiAction.PageZoomClick) },
                isEnabled = progressType == null,
            )
        }
    }
}

/**
 * Pager over all pages with previous/next side buttons, gesture reporting and bottom elements;
 * currentPageIndex from the caller and the pager's own position are kept in step.
 */
@Composable
internal fun ReviewPagesView(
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
    val safeContentArea = modifier.safeContentArea(false, false)
    BoxWithConstraints(modifier = safeContentArea) {
        // Landscape when the available area is wider than tall.
        val isHorizontal = maxWidth > maxHeight

        // 1. Creates and remembers a state for controlling and observing the PagerView's current position.
        // 2. The page count function is remembered per pages list.
        val pagerState = rememberPagerState(
            initialPage = currentPageIndex,
            pageCount = remember(pages) { { pages.size } } // Stabilize page count calculation
        )
        // Reading currentPage here makes the effect below restart on each settled page change.
        val currentPage = pagerState.currentPage

        // 3. Effect listens to changes in currentPage and notifies UI layer to sync.
        LaunchedEffect(currentPage) {
            // Example: the user swipes from page 0 to page 1, which sends PagerSwipeTo(1). If the
            // caller then passes currentPageIndex 1, the scroll effect only moves to the page
            // already shown.
            onUiAction(ReviewUiAction.PagerSwipeTo(pagerState.currentPage))
        }

        // 4. Effect scrolls pagerState when external currentPageIndex is changed.
        LaunchedEffect(currentPageIndex) {
            // Jumps without animation. It also runs on first composition with the initial index.
            pagerState.scrollToPage(currentPageIndex)
        }

        Column(modifier = Modifier.fillMaxSize()) {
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
                            // Each gesture is reported as a start and an end, sharing the id of
                            // its first pointer.
                            awaitEachGesture {
                                // requireUnconsumed = false lets the down be seen even when the
                                // pager has already consumed it.
                                val down = awaitFirstDown(requireUnconsumed = false)
                                // Reports the start and the end of each gesture to the UI layer.
                                onUiAction(ReviewUiAction.GestureState(down.id.value, isActive = true))
                                do {
                                    // The Initial pass sees events before the pager handles them.
                                    // The loop ends only once no pointer is pressed, so
                                    // multi-touch counts as one gesture.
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
                    with(ReviewPagerPageContent(pages, pagerState, rotatePage, onUiAction)) { Content(index) }
                }

                // True only while the pager sits within 5% of a page. Example: an offset of 0.3
                // during a swipe gives false, and both side buttons are disabled until the pager
                // settles.
                val hideNavButtons by remember {
                    derivedStateOf {
                        abs(pagerState.currentPageOffsetFraction) < 0.05f
                    }
                }
                // Right below the swipeable pager overlay the page switch buttons.
                Box(modifier = Modifier.fillMaxSize()) {
                    // Previous is enabled only past the first page and while the pager has
                    // settled.
                    PageSideButton(
                        Modifier
                            .width(sideButtonWidth)
                            .fillMaxHeight()
                            .align(Alignment.CenterStart),
                        iconStyle = config.switchPreviousPageButton,
                        iconDrawableRes = R.drawable.ic_review_go_previous_page,
                        isEnabled = pagerState.currentPage > 0 && hideNavButtons,
                        isVisible = progressType == null, // Hidden while a progress is shown
                        onClick = { onUiAction(ReviewUiAction.GoPreviousPage) }
                    )
                    // Uses pagesCount, not pages.size. Example: with pagesCount 3, next is enabled
                    // on pages 0 and 1 only.
                    PageSideButton(
                        Modifier
                            .width(sideButtonWidth)
                            .fillMaxHeight()
                            .align(Alignment.CenterEnd),
                        iconStyle = config.switchNextPageButton,
                        iconDrawableRes = R.drawable.ic_review_go_next_page,
                        isEnabled = pagerState.currentPage < pagesCount - 1 && hideNavButtons,
                        isVisible = progressType == null, // Hidden while a progress is shown
                        onClick = { onUiAction(ReviewUiAction.GoNextPage) }
                    )
                }
            }
            // In portrait the bottom elements sit below the pager; in landscape they overlay the bottom of the screen.
            if (!isHorizontal) {
                // In portrait the bottom elements take the space left below the weighted pager
                // box.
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
        // In landscape they are drawn after the column in the same BoxWithConstraints, so they sit
        // on top of the pager's lower edge.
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
    // The zoom button and the page counter share this box. The button aligns to the bottom end and
    // the counter to the bottom center.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .wrapContentHeight(),
        contentAlignment = Alignment.TopStart
    ) {
        if (config.zoomButton.visible) {
            val zoomButton = config.zoomButton
            // Disabled while a progress is shown, matching the side buttons.
            ZoomButton(
                modifier = Modifier
                    .padding(16.dp)
                    .size(48.dp)
                    .align(Alignment.BottomEnd),
                zoomButton,
                onZoom = { onUiAction(ReviewUiAction.PageZoomClick) },
                isEnabled = progressType == null,
            )
        }
        // Shown only when there is more than one page and the counter is enabled in the config.
        // The title's text value is used as a format string with the 1-based page and the total:
        // on index 1 of 3 pages it receives 2 and 3.
        GalleroCameraHint(
            modifier = Modifier
                .wrapContentWidth()
                .sizeIn(minHeight = 24.dp)
                .padding(bottom = 16.dp)
                .align(Alignment.BottomCenter),
            visible = pagesCount > 1 && config.pageCounter.visible,
            background = config.pageCounter.background,
            text = config.pageCounter.title.copy(
                text = String.format(
                    config.pageCounter.title.textValue(),
                    pagerState.currentPage + 1, pagesCount
                ),
            ),
        )
    }
}
