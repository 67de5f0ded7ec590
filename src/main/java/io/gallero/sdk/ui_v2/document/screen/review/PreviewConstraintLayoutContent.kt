/*
 * Declares a fixed, non-interactive layout of the document review screen's controls inside a
 * caller-supplied ConstraintLayoutScope. It draws previous and next page buttons, a page counter,
 * two overlapping zoom buttons and a column of two bottom bars, all with empty click handlers.
 * Most elements are anchored to the bottom bars column. The function must run in order: mark the
 * content as recomposed, record the helpers hash, reset the scope, declare constraints, then
 * compare hashes.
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
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayoutScope

import io.gallero.sdk.ui_v2.document.configuration.DocumentScanningFlow
import io.gallero.sdk.ui_v2.document.configuration.ReviewScreenConfiguration
import io.gallero.sdk.ui_v2.document.screen.ProgressType

/**
 * Pairs with a ConstraintLayout host, which passes in its scope and tracker. It takes its styling
 * from config, except the zoom buttons, which use a fresh ReviewScreenConfiguration.
 */
@Composable
fun PreviewConstraintLayoutContent(
    contentTracker: MutableState<Unit>,
    scope: ConstraintLayoutScope,
    onHelpersChanged: () -> Unit,
    config: DocumentScanningFlow
) {
    // Signals the layout that its content has been recomposed
    contentTracker.value = Unit
    // The hash is read before reset so that, once this pass has declared its constraints, a change
    // in helpers can be detected.
    val helpersHashCode = scope.helpersHashCode
    // Clears the scope's state from the previous composition, so refs and helpers declared below
    // replace the old ones instead of piling up.
    scope.reset()
    with(scope) {
        // Six references; bottomBars is the anchor that most other elements are linked to.
        val (zoomEnabled, zoomDisabled, counter, next, previous, bottomBars) = createRefs()

        PageSideButton(
            modifier = Modifier
                .width(44.dp)
                .constrainAs(previous) {
                    // Both side buttons sit 16dp above the bottom bars; previous is pinned to the
                    // parent's start edge and next to its end edge.
                    bottom.linkTo(bottomBars.top, 16.dp)
                    start.linkTo(parent.start)
                },
            iconStyle = config.screens.review.switchPreviousPageButton,
            iconDrawableRes = io.gallero.sdk.ui_v2.document.R.drawable.ic_review_go_previous_page,
            isEnabled = true,
            isVisible = true,
            onClick = {}
        )

        PageSideButton(
            modifier = Modifier
                .width(44.dp)
                .constrainAs(next) {
                    bottom.linkTo(bottomBars.top, 16.dp)
                    end.linkTo(parent.end)
                },
            iconStyle = config.screens.review.switchNextPageButton,
            iconDrawableRes = io.gallero.sdk.ui_v2.document.R.drawable.ic_review_go_next_page,
            isEnabled = true,
            isVisible = false,
            onClick = {}
        )

        PageCounter(
            modifier = Modifier
                .constrainAs(counter) {
                    // The counter sits 27dp above the bars, centred between the side buttons with
                    // a 16dp gap on each side.
                    bottom.linkTo(bottomBars.top, 27.dp)
                    start.linkTo(previous.end, 16.dp)
                    end.linkTo(next.start, 16.dp)
                },
            config = config.screens.review.pageCounter,
            state = rememberPagerState(initialPage = 3, initialPageOffsetFraction = 0f, pageCount = { 7 }),
            pagesCount = 7
        )

        ZoomButton(
            modifier = Modifier
                .size(48.dp)
                .constrainAs(zoomEnabled) {
                    // Places the 48dp button 32dp above the bars and 32dp in from the parent's
                    // end.
                    bottom.linkTo(bottomBars.top, 32.dp)
                    end.linkTo(parent.end, 32.dp)
                },
            config = ReviewScreenConfiguration().zoomButton,
            onZoom = {},
            isEnabled = true
        )

        ZoomButton(
            modifier = Modifier
                .size(48.dp)
                .constrainAs(zoomDisabled) {
                    // Pinning top, start and end to zoomEnabled makes the disabled button cover
                    // exactly the same spot as the enabled one.
                    top.linkTo(zoomEnabled.top)
                    start.linkTo(zoomEnabled.start)
                    end.linkTo(zoomEnabled.end)
                    bottom.linkTo(bottomBars.top, 32.dp)
                },
            config = ReviewScreenConfiguration().zoomButton,
            onZoom = {},
            isEnabled = false
        )

        Column(
            modifier = Modifier.constrainAs(bottomBars) {
                // The column spans the full parent width and rests on its bottom edge, with its
                // two bars 16dp apart.
                start.linkTo(parent.start)
                end.linkTo(parent.end)
                bottom.linkTo(parent.bottom)
            },
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start
        ) {
            ReviewBottomBar(
                modifier = Modifier,
                config = config.screens.review.bottomBar,
                bottomBarBackground = config.appearance.bottomBarBackgroundColor,
                onUiAction = {},
                progressType = null,
                1,
                2
            )

            ReviewBottomBar(
                modifier = Modifier,
                config = config.screens.review.bottomBar,
                bottomBarBackground = config.appearance.bottomBarBackgroundColor,
                onUiAction = {},
                progressType = ProgressType.ReviewRotate,
                1,
                1
            )
        }
    }
    // The callback goes through SideEffect, so it runs after this composition is applied rather
    // than during it.
    if (helpersHashCode != scope.helpersHashCode) {
        SideEffect(
            onHelpersChanged
        )
    }
}
