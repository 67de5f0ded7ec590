package io.gallero.sdk.ui_v2.document.screen.review

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.util.lerp
import androidx.navigation.NavController
import io.gallero.sdk.docprocessing.Page
import io.gallero.sdk.ui_v2.common.components.sharedZoomImage
import io.gallero.sdk.ui_v2.common.utils.localNavControllerProvider
import io.gallero.sdk.ui_v2.document.screen.Review
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlin.math.abs

/**
 * Shows one page of the review pager: listens for navigation back to the review route,
 * collects rotation requests, handles zoom gestures and draws the page image.
 */
@Composable
fun ReviewPagerPage(
    modifier: Modifier,
    pagerIndex: Int,
    pages: List<Page>,
    pagerState: PagerState,
    rotatePage: SharedFlow<CompletableDeferred<Boolean>>,
    onUiAction: (ReviewUiAction) -> Unit,
) {
    // An index outside pages draws nothing for this slot.
    val page = pages.getOrNull(pagerIndex) ?: return
    // Image reload trigger
    val imageReloadKey = remember { mutableIntStateOf(0) }
    val scope = rememberCoroutineScope()

    val reviewRotationState = remember { PageReviewRotationState(scope, pagerIndex) }

    // Listen to Review route
    val navController = localNavControllerProvider.current
    // The listener is remembered so that removeOnDestinationChangedListener gets the same instance
    // that was added. A new lambda on each recomposition would never be removed.
    val navListener = remember {
        NavController.OnDestinationChangedListener { controller, _, _ ->
            val currentDestination = controller.visibleEntries.value.first().destination.route
            // Check if Review load
            if (currentDestination?.contains(Review.toString()) == true) {
                // Force image reload
                imageReloadKey.intValue++
                scope.launch { refreshPageRotation(reviewRotationState) }
            }
        }
    }
    LaunchedEffect(navController) {
        navController.addOnDestinationChangedListener(navListener)
    }
    // Remove the listener when leaving composition
    DisposableEffect(Unit) {
        onDispose {
            navController.removeOnDestinationChangedListener(navListener)
        }
    }
    // Rotation collector
    LaunchedEffect(Unit) {
        // The collector runs in the effect's scope, so it stops when this page leaves composition.
        rotatePage.onEach {
            handlePageRotation(pagerIndex, pagerState, reviewRotationState, imageReloadKey, it)
        }.launchIn(this)
    }

    Box(
        modifier = modifier
            .graphicsLayer {
                // Calculate scale of item
                val pageOffset = abs((pagerState.currentPage - pagerIndex) + pagerState.currentPageOffsetFraction)
                // Scale falls linearly with distance from the current page. At offset 0 the scale
                // is 1, at 0.5 it is lerp(0.85, 1, 0.5) = 0.925, and at 1 or more it stays at
                // 0.85.
                val lerpValue = 1f - pageOffset.coerceIn(0f, 1f)
                val scale = lerp(0.85f, 1f, lerpValue)

                scaleX = scale
                scaleY = scale
            },
        contentAlignment = Alignment.Center,
    ) {
        ReviewPageImage(
            modifier = Modifier
                .fillMaxSize()
                .sharedZoomImage(page.uuid)
                .pointerInput(Unit) { detectTapGestures(onDoubleTap = { onUiAction(ReviewUiAction.PageZoomClick) }) }
                .onGloballyPositioned { coordinates -> reviewRotationState.setContainerViewSize(coordinates.size) },
            page = page,
            imageReloadKey = imageReloadKey.intValue,
            reviewRotationState = reviewRotationState,
        )
    }
}
