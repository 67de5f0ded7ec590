/*
 * Renders a fixed, non-interactive preview of the review screen inside an existing
 * ConstraintLayout scope. Each composition marks the shared content tracker, sets the composition
 * source if it is still unknown, and clears the scope. It then lays out page buttons, a page
 * counter, two zoom buttons and two bottom bars, all tied to one bottom bar container. Once the
 * composition is applied, it hands the scope, the start and end states and the image channel to
 * notifyContentComposed.
 */
package io.gallero.sdk.ui_v2.document.screen.review

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.Ref
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope

import io.gallero.sdk.ui_v2.document.configuration.DocumentScanningFlow
import io.gallero.sdk.ui_v2.document.configuration.ReviewScreenConfiguration
import io.gallero.sdk.ui_v2.document.screen.ProgressType

import kotlinx.coroutines.channels.Channel

/**
 * Content of the constraint layout shown in the review screen preview.
 */
private class ReviewPreviewConstraintContent(
    private val contentTracker: MutableState<Any?>,
    private val compositionSource: Ref<CompositionSource>,
    private val scope: ConstraintLayoutScope,
    private val channel: Channel<ComposableImage>,
    private val start: MutableState<Boolean>,
    private val end: MutableState<Float>,
    private val config: DocumentScanningFlow,
) {

    /**
     * Calling the object runs the whole preview as one composable; its state writes happen during
     * composition, not in a callback.
     */
    @Composable
    operator fun invoke() {
        // Assigning Unit marks this content as composed in the tracker that the caller shares.
        contentTracker.value = Unit

        // Only an Unknown source becomes Content; a source that is already set is left alone.
        if (compositionSource.value == CompositionSource.Unknown) {
            compositionSource.value = CompositionSource.Content
        }

        // Resetting before createRefs gives each recomposition a fresh set of references, so they
        // do not build up across passes.
        scope.reset()
        with(scope) {
            // bottomBars is used in the button and counter constraints before its Column is
            // composed, because constraints are resolved at measure time, not in call order.
            val (zoomEnabled, zoomDisabled, counter, next, previous, bottomBars) = scope.createRefs()
            // previous
            PageSideButton(
                modifier = Modifier
                    .width(44.dp)
                    .constrainAs(previous) {
                        // Both side buttons are placed relative to the bottom bar container.
                        constrainPreviousButton(bottomBar = bottomBars)
                    },
                button = config.screens.review.switchPreviousPageButton,
                drawableRes = io.gallero.sdk.ui_v2.document.R.drawable.ic_review_go_previous_page,
                enable = true,
                reverse = true,
                onClick = {}
            )
            // next
            PageSideButton(
                modifier = Modifier
                    .width(44.dp)
                    .constrainAs(next) {
                        constrainNextButton(bottomBar = bottomBars)
                    },
                button = config.screens.review.switchNextPageButton,
                drawableRes = io.gallero.sdk.ui_v2.document.R.drawable.ic_review_go_next_page,
                enable = true,
                reverse = false,
                onClick = {}
            )

            // PageCounter
            PageCounter(
                modifier = Modifier
                    .constrainAs(counter) {
                        // The counter is placed between the previous and next references; its
                        // pager state is fixed at initial page 3 with offset 0 and 7 pages, and 7
                        // is also passed as the count.
                        constrainPageCounter(
                            bottomBar = bottomBars,
                            previous = previous,
                            next = next
                        )
                    },
                pageCounter = config.screens.review.pageCounter,
                pageState = rememberPagerState(3, 0f) { 7 },
                7,
            )

            // The enabled zoom button takes its style from a default ReviewScreenConfiguration,
            // not from config.
            ZoomButton(
                modifier = Modifier
                    .size(48.dp)
                    .constrainAs(zoomEnabled) { constrainZoomEnabled(bottomBar = bottomBars) },
                button = ReviewScreenConfiguration().zoomButton,
                enable = true,
                onClick = {}
            )

            ZoomButton(
                modifier = Modifier
                    .size(48.dp)
                    .constrainAs(zoomDisabled) {
                        // The disabled variant is constrained against the enabled one, so both
                        // states are shown at the same time.
                        constrainZoomDisabled(bottomBar = bottomBars, zoomout = zoomEnabled)
                    },
                button = ReviewScreenConfiguration().zoomButton,
                enable = false,
                onClick = {}
            )

            // BottomBar container
            Column(
                modifier = Modifier.constrainAs(bottomBars) {
                    // The Column stacks both bottom bars 16 dp apart and serves as the anchor for
                    // every other element.
                    constrainBottomBars()
                },
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.Start
            ) {

                // Bottom bars
                ReviewBottomBar(
                    modifier = Modifier,
                    bottomBar = config.screens.review.bottomBar,
                    backgroundColor = config.appearance.bottomBarBackgroundColor,
                    onClick = {},
                    progressType = null,
                    1,
                    2
                )
                // The first bar has no progress type and the second uses ReviewRotate, so the
                // preview shows both bar states.
                ReviewBottomBar(
                    modifier = Modifier,
                    bottomBar = config.screens.review.bottomBar,
                    backgroundColor = config.appearance.bottomBarBackgroundColor,
                    onClick = {},
                    progressType = ProgressType.ReviewRotate,
                    1,
                    1
                )
            }
        }

        // SideEffect runs only after a composition is applied, so notifyContentComposed sees the
        // completed scope after each successful recomposition.
        SideEffect {
            notifyContentComposed(
                scope = scope,
                start = start,
                end = end,
                channel = channel,
            )
        }

    }
}
