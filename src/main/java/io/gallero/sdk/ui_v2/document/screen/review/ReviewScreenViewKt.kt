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

@Composable
private fun ReviewOnePageView(
    modifier: Modifier = Modifier,
    config: ReviewScreenConfiguration,
    pageProvider: () -> Page,
    imageVisible: Boolean,
    onUiAction: (ReviewUiAction) -> Unit,
    progressType: ProgressType?,
    rotatePage: SharedFlow<CompletableDeferred<Boolean>>,
) {
    // The page is read once per composition lifetime, so a later change in what pageProvider
    // returns is not picked up here.
    val page = remember { pageProvider() }
    // Incremented to force ReviewPageImage to reload the same page.
    var imageReloadKey by remember { mutableIntStateOf(0) }
    val coroutineScope = rememberCoroutineScope()
    val reviewRotationState = remember { PageReviewRotationState(coroutineScope) }

    val navDestChangeListener = remember {
        // Runs on every navigation change but only acts when the first visible entry's route
        // contains Review, so returning to this screen applies any pending rotation, resets zoom
        // to 1x and reloads the image.
        NavController.OnDestinationChangedListener { navController, _, _ ->
            val currentRoute = navController.visibleEntries.value.first().destination.route
            if (currentRoute?.contains(Review.toString()) == true) {
                imageReloadKey++
                coroutineScope.launch {
                    if (reviewRotationState.rotationDegrees.value.toInt() != 0) {
                        reviewRotationState.rotateAndSave()
                    }
                    if (reviewRotationState.imageScale.floatValue != 1f) {
                        reviewRotationState.updateImageScale(1f)
                    }
                }
            }
        }
    }
    LaunchedEffect(Unit) {
        // This view always reports index 0 as the current page on first composition.
        onUiAction(ReviewUiAction.CurrentPageChanged(0))
    }
    val navController = LocalNavControllerProvider.current
    LaunchedEffect(navController) {
        navController.addOnDestinationChangedListener(navDestChangeListener)
    }
    DisposableEffect(Unit) {
        onDispose {
            navController.removeOnDestinationChangedListener(navDestChangeListener)
        }
    }
    LaunchedEffect(Unit) {
        // Each rotation request carries a deferred that is completed with what rotate() returned,
        // so the requester can await it. The reload key is bumped afterwards so the image redraws.
        rotatePage.onEach { complete ->
            val needRotate = reviewRotationState.rotate()
            complete.complete(needRotate)
            imageReloadKey++
        }.launchIn(this)
    }
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(color = config.backgroundColor.colorOrPalette()),
        contentAlignment = Alignment.TopStart,
    ) {
        // Alpha hides the image without removing it, so layout and container size reporting still
        // happen while it is invisible.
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
        ReviewPageImage(imageModifier, page, imageReloadKey, reviewRotationState)
        if (config.zoomButton.visible) {
            // Disabled while any progress is shown.
            ZoomButton(
                modifier = Modifier
                    .padding(16.dp)
                    .size(48.dp)
                    .align(Alignment.BottomEnd),
                config.zoomButton,
                { onUiAction(ReviewUiAction.PageZoomClick) },
                enabled = progressType == null,
            )
        }
    }
}
