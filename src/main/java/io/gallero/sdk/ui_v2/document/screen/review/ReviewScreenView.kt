/*
 * Builds the document review screen from a ReviewViewModel. The outer ReviewScreenView collects
 * the view model's flows into plain values and hosts the top bar, system back handling, the zoom
 * overlay and the more-menu. It passes those values to a stateless overload, which picks a
 * single-page or multi-page layout above the bottom bar. User input goes back to the view model as
 * ReviewUiAction values through onUiAction. Each pager page listens for navigation back to the
 * review route and for requests on the rotatePage flow, and bumps a reload key. ReviewPageImage
 * turns each new key into a cross-fade between two stacked image layers, and the layer-loaded
 * helpers swap the active layer and reset the shared PageReviewRotationState.
 */
package io.gallero.sdk.ui_v2.document.screen.review

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import io.gallero.sdk.ui_v2.common.utils.LocalNavControllerProvider
import io.gallero.sdk.ui_v2.common.utils.textValue
import io.gallero.sdk.ui_v2.document.configuration.GalleroLocalTopBar
import io.gallero.sdk.ui_v2.document.configuration.TopBar
import io.gallero.sdk.ui_v2.document.screen.ProgressType
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.State
import io.gallero.sdk.docprocessing.Page
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.StyledText
import io.gallero.sdk.ui_v2.document.configuration.ReviewScreenConfiguration
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.SharedFlow
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.util.lerp
import io.gallero.sdk.ui_v2.common.components.sharedZoomImage
import io.gallero.sdk.ui_v2.document.screen.Review
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlin.math.abs
import androidx.compose.animation.core.Animatable
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import coil.compose.AsyncImage
import coil.request.CachePolicy
import coil.request.ImageRequest
import io.gallero.sdk.ui_v2.common.utils.GalleroImageUri
import io.gallero.sdk.ui_v2.common.utils.galleroImageFetcherFactory
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.IntSize
import coil.compose.AsyncImagePainter
import io.gallero.sdk.ui_v2.document.utils.GalleroDocumentPreview
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow

private const val reviewImageReloadCrossfadeDurationMs = 200
private const val sideButtonWidthValue = 44
internal val sideButtonWidth = 44.dp
internal val sideButtonHalfWidth = sideButtonWidth / 2
internal val pagerContentVerticalPadding = 16.dp

/**
 * Stateful entry point: it reads every value from the view model here, so the overload below can
 * be previewed with plain arguments.
 */
@Composable
fun ReviewScreenView(
    modifier: Modifier = Modifier,
    viewModelProvider: () -> ReviewViewModel,
    navControllerProvider: () -> NavController,
    paddingValues: PaddingValues = PaddingValues(),
) {
    // The providers are called once and their results kept for as long as this composable stays in
    // composition, so recomposition never asks for a new view model or NavController.
    val viewModel = remember { viewModelProvider() }
    val navController = remember { navControllerProvider() }

    // Shared with MoreButtonAnimatedContent; the dropdown menu at the bottom of this function uses
    // the negated value as its vertical offset.
    val moreButtonSize = remember { mutableIntStateOf(0) }
    val toolbarMenuShown = remember { mutableStateOf(false) }

    // Format string for the title; buildTopBarTitle fills it with the page count, so a format
    // holding one %d and a count of 3 shows 3 in place of the placeholder.
    val toolbarTitleFormat = viewModel.config.topBarTitle.textValue()
    val pagesCount = viewModel.pagesCount.collectAsState()
    // Remembered once with no keys; the title lambda reads the pagesCount State each time it runs,
    // so the count in the title stays current without rebuilding the slot.
    val localTopBarSlot = remember {
        GalleroLocalTopBar(
            title = { buildTopBarTitle(viewModel, toolbarTitleFormat, pagesCount) },
            cancelButton = { viewModel.config.topBarBackButton },
            { BackArrowPainter() },
            color = viewModel.topBarBackground
        ) {
            // Collected inside the slot content, so a visibility change recomposes only this
            // button area and not the whole screen.
            val moreButtonVisible = viewModel.moreButtonVisible.collectAsState()
            AnimatedVisibility(
                visible = viewModel.config.topBarMoreButton.visible && moreButtonVisible.value,
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                // The size state and menu-shown state passed here are the same ones read by
                // ReviewDropDownMenu below, which links the button to the popup.
                with(MoreButtonAnimatedContent(viewModel, moreButtonSize, toolbarMenuShown)) { Content() }
            }
        }
    }

    // System back sends the same GoBack action as the top bar button; remember(viewModel) keeps
    // the lambda instance stable across recompositions.
    BackHandler(
        onBack = remember(viewModel) { { viewModel.onUiAction(ReviewUiAction.GoBack) } }
    )

    // Makes this NavController available to ReviewPagerPage, which registers its destination
    // listener on LocalNavControllerProvider.current.
    CompositionLocalProvider(
        LocalNavControllerProvider provides navController
    ) {
        Box(
            contentAlignment = Alignment.TopStart
        ) {
            Column(
                modifier = modifier
                    .background(viewModel.config.backgroundColor.colorOrPalette())
                    .clipToBounds(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {

                // The back button is disabled while progressShowing holds any progress type, and
                // enabled again when it returns to null.
                TopBar(
                    config = localTopBarSlot,
                    backButtonEnabled = viewModel.progressShowing.collectAsState().value == null,
                    goBack = remember(viewModel) { { viewModel.onUiAction(ReviewUiAction.GoBack) } }
                )

                // Calls the stateless overload; each flow is collected here, so changes in pages,
                // index, visibility or progress recompose the content with fresh plain values.
                ReviewScreenView(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .padding(paddingValues),
                    config = viewModel.config,
                    pagesLimit = viewModel.pagesLimit,
                    pagesCount = pagesCount.value,
                    bottomBarBackground = viewModel.bottomBarBackground,
                    pages = viewModel.pages.collectAsState().value,
                    currentPageIndex = viewModel.currentPageIndex.collectAsState().value,
                    pagerVisible = viewModel.pagerVisible.collectAsState().value,
                    onUiAction = remember(viewModel) { viewModel::onUiAction },
                    progressType = viewModel.progressShowing.collectAsState().value,
                    rotatePage = viewModel.rotatePageOnView
                )
            }

            // Placed after the Column inside the Box, so the zoomed page draws on top of the whole
            // screen while zoomedPage is non-null.
            val zoomedPage = viewModel.zoomedPage.collectAsState()
            zoomedPage.value?.let {
                // The zoom view gets the page's documentFileUri, while the pager images load
                // documentPreviewFileUri.
                ReviewZoomedPageView(
                    Modifier, viewModel.config.zoomOverlay,
                    ZoomablePage(it.uuid, it.documentFileUri),
                    18F,
                    onClose = remember(viewModel) { { viewModel.onUiAction(ReviewUiAction.ZoomCloseClick) } }
                )
            }
        }
    }

    // more menu
    Box(
        modifier = Modifier
            .fillMaxSize()
            .wrapContentSize(Alignment.TopEnd),
    ) {
        // Sits in its own full-size box aligned to the top end, so the popup is anchored at the
        // screen corner where the more button is.
        ReviewDropDownMenu(
            config = viewModel.config.morePopup,
            offset = Offset(0F, (moreButtonSize.intValue * -1).toFloat()),
            expanded = toolbarMenuShown,
            onUiAction = remember(viewModel) { viewModel::onUiAction }
        )
    }
}

/**
 * Returns a copy of the configured title style with only its text replaced. String.format ignores
 * extra arguments, so a format without a placeholder shows as written.
 */
private fun buildTopBarTitle(
    viewModel: ReviewViewModel,
    toolbarTitleFormat: String,
    pagesCount: State<Int>
): StyledText {
    return viewModel.config.topBarTitle.copy(
        text = String.format(toolbarTitleFormat, pagesCount.value)
    )
}

/**
 * Stateless layout: it receives everything as arguments and reports user input only through
 * onUiAction.
 */
@Composable
internal fun ReviewScreenView(
    modifier: Modifier = Modifier,
    config: ReviewScreenConfiguration,
    pagesLimit: Int,
    pagesCount: Int,
    bottomBarBackground: GalleroColor,
    pages: List<Page>,
    pagerVisible: Boolean,
    currentPageIndex: Int,
    onUiAction: (ReviewUiAction) -> Unit,
    progressType: ProgressType?,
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
            // Exactly one page uses the single-page view; any other count, including zero as in
            // the preview, goes to the pager view.
            if (pages.size == 1) {
                // The page is passed as a lambda, so pages[0] is read only when the child asks for
                // it.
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

            // The bottom bar gets the current page count and pagesLimit together with the progress
            // type, the inputs it needs to set its controls.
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
    // An index outside the list returns before any state is remembered, so nothing is drawn for
    // that slot.
    val page = pages.getOrNull(pagerIndex) ?: return
    // Image reload trigger
    val imageReloadKey = remember { mutableIntStateOf(0) }
    // This scope is tied to this page's composition; the navigation reset coroutine runs in it and
    // is cancelled when the page leaves.
    val scope = rememberCoroutineScope()

    // Rotation state is kept for the lifetime of this page's composition and shared by the
    // rotation collector, the navigation listener and ReviewPageImage.
    val reviewRotationState = remember { PageReviewRotationState(scope, pagerIndex) }

    // Listen to Review route
    val navController = LocalNavControllerProvider.current
    // Remembered so that the same listener instance is added and later removed; a new instance on
    // each recomposition could not be removed.
    val navListener = remember {
        // The listener runs on every destination change and takes the route of the first visible
        // back stack entry. A route containing Review's name means the review screen is shown
        // again.
        NavController.OnDestinationChangedListener { controller, _, _ ->
            val currentDestination = controller.visibleEntries.value.first().destination.route
            // Check if Review load
            if (currentDestination?.contains(Review.toString()) == true) {
                // Force image reload
                imageReloadKey.intValue++
                scope.launch { resetPagerRotationOnNavigation(reviewRotationState) }
            }
        }
    }
    // Registration is keyed on the controller, so it runs again if a different NavController is
    // provided.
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
        // Each emitted CompletableDeferred goes to rotatePagerPage with this page's index, the
        // pager state and the reload key. launchIn(this) ties the collection to this effect, so it
        // stops when the page leaves composition.
        rotatePage.onEach {
            rotatePagerPage(it, pagerIndex, pagerState, reviewRotationState, imageReloadKey)
        }.launchIn(this)
    }

    Box(
        modifier = modifier
            .graphicsLayer {
                // Calculate scale of item
                val pageOffset = abs((pagerState.currentPage - pagerIndex) + pagerState.currentPageOffsetFraction)
                // Clamped so that pages one or more positions away get 0. Continuing the example,
                // 1 − 0.6 = 0.4.
                val lerpValue = 1f - pageOffset.coerceIn(0f, 1f)
                // Scales between 85% and full size: 0.85 + 0.15 × 0.4 = 0.91. The settled page is
                // 1.0 and neighbours are 0.85.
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

// Shows the page preview on two stacked image layers (front and back). When the reload key
// changes, the new image is loaded into the inactive layer and faded in over the active one.
@Composable
internal fun ReviewPageImage(
    modifier: Modifier = Modifier,
    page: Page,
    imageReloadKey: Int,
    reviewRotationState: PageReviewRotationState,
) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // Every layer state is keyed by page.uuid, so a different page starts fresh. The front token
    // starts equal to the current key, so the first composition has nothing pending.
    val frontImageToken = remember(page.uuid) { mutableIntStateOf(imageReloadKey) }
    // The back layer stays null, and is not composed, until the first reload after this page was
    // shown.
    val backImageToken = remember(page.uuid) { mutableStateOf<Int?>(null) }
    val activeLayer = remember(page.uuid) { mutableStateOf(ReviewImageLayer.Front) }
    val pendingLayer = remember(page.uuid) { mutableStateOf<ReviewImageLayer?>(null) }
    // Fade progress of the pending layer: 0 means it is hidden and 1 means it fully covers the
    // active layer.
    val pendingAlpha = remember(page.uuid) { Animatable(0f) }

    // Runs when the key changes. Example: the active layer is Front with token 0 and the key
    // becomes 1, so the back token becomes 1 and Back becomes pending at alpha 0. The back
    // AsyncImage then requests the image with token 1.
    LaunchedEffect(page.uuid, imageReloadKey) {
        val currentToken = when (activeLayer.value) {
            ReviewImageLayer.Front -> frontImageToken.intValue
            ReviewImageLayer.Back -> backImageToken.value
        }
        // A null token means the active layer never got a request, which counts as out of date
        // just like a mismatched key.
        if (currentToken == null || imageReloadKey != currentToken) {
            when (activeLayer.value) {
                ReviewImageLayer.Front -> backImageToken.value = imageReloadKey
                ReviewImageLayer.Back -> frontImageToken.intValue = imageReloadKey
            }
            pendingLayer.value = if (activeLayer.value == ReviewImageLayer.Front) {
                ReviewImageLayer.Back
            } else {
                ReviewImageLayer.Front
            }
            pendingAlpha.snapTo(0f)
        }
    }

    // Cross-fade math. With Back pending at alpha 0.3, the front gets 0.7 and the back 0.3. With
    // nothing pending, only the active layer is visible.
    val frontImageAlpha = when (pendingLayer.value) {
        null -> if (activeLayer.value == ReviewImageLayer.Front) 1f else 0f
        ReviewImageLayer.Front -> pendingAlpha.value
        ReviewImageLayer.Back -> 1f - pendingAlpha.value
    }

    val backImageAlpha = when (pendingLayer.value) {
        null -> if (activeLayer.value == ReviewImageLayer.Back) 1f else 0f
        ReviewImageLayer.Front -> 1f - pendingAlpha.value
        ReviewImageLayer.Back -> pendingAlpha.value
    }

    // Rotation and scale apply only to the active layer. The incoming layer fades in upright at
    // scale 1, and the rotation state is reset when it becomes active.
    val frontImageRotationZ = if (activeLayer.value == ReviewImageLayer.Front) {
        reviewRotationState.rotation.value
    } else {
        0f
    }
    val frontImageScale = if (activeLayer.value == ReviewImageLayer.Front) {
        reviewRotationState.scale.value
    } else {
        1f
    }
    val backImageRotationZ = if (activeLayer.value == ReviewImageLayer.Back) {
        reviewRotationState.rotation.value
    } else {
        0f
    }
    val backImageScale = if (activeLayer.value == ReviewImageLayer.Back) {
        reviewRotationState.scale.value
    } else {
        1f
    }

    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        // Both caches are disabled, and the token is part of the request data, so a new token
        // makes Coil read the file again instead of reusing an earlier bitmap.
        AsyncImage(
            model = ImageRequest.Builder(context)
                .data(GalleroImageUri(uri = page.documentPreviewFileUri, reloadToken = frontImageToken.intValue))
                .diskCachePolicy(CachePolicy.DISABLED)
                .memoryCachePolicy(CachePolicy.DISABLED)
                .fetcherFactory<GalleroImageUri>(galleroImageFetcherFactory())
                .build(),
            contentDescription = "",
            contentScale = ContentScale.Fit,
            modifier = Modifier
                .fillMaxSize()
                .graphicsLayer {
                    rotationZ = frontImageRotationZ
                    scaleX = frontImageScale
                    scaleY = frontImageScale
                }
                .alpha(frontImageAlpha),
            onSuccess = {
                frontImageLoaded(pendingLayer, coroutineScope, reviewRotationState, pendingAlpha, activeLayer, it)
            },
            onError = {
                frontImageError(reviewRotationState, pendingLayer, coroutineScope, pendingAlpha, it)
            }
        )

        // Drawn after the front image, so the back layer sits on top while its alpha rises.
        backImageToken.value?.let { backUpdateToken ->
            AsyncImage(
                model = ImageRequest.Builder(context)
                    .data(GalleroImageUri(uri = page.documentPreviewFileUri, reloadToken = backUpdateToken))
                    .diskCachePolicy(CachePolicy.DISABLED)
                    .memoryCachePolicy(CachePolicy.DISABLED)
                    .fetcherFactory<GalleroImageUri>(galleroImageFetcherFactory())
                    .build(),
                contentDescription = "",
                contentScale = ContentScale.Fit,
                modifier = Modifier
                    .fillMaxSize()
                    .graphicsLayer {
                        rotationZ = backImageRotationZ
                        scaleX = backImageScale
                        scaleY = backImageScale
                    }
                    .alpha(backImageAlpha),
                onSuccess = {
                    backImageLoaded(pendingLayer, coroutineScope, reviewRotationState, pendingAlpha, activeLayer, it)
                },
                onError = {
                    backImageError(reviewRotationState, pendingLayer, coroutineScope, pendingAlpha, it)
                }
            )
        }
    }
}

/**
 * Drawable intrinsic sizes are −1 when a drawable has none, so both sides are raised to at least 1
 * before reaching the rotation state.
 */
private fun updateImageSize(
    rotationState: PageReviewRotationState,
    width: Int,
    height: Int,
) {
    rotationState.setImageSize(
        IntSize(
            width = width.coerceAtLeast(1),
            height = height.coerceAtLeast(1)
        )
    )
}

// Fades the freshly loaded pending layer in, then makes it the active layer.
private fun onLayerLoaded(
    pendingImageLayer: MutableState<ReviewImageLayer?>,
    scope: CoroutineScope,
    rotationState: PageReviewRotationState,
    pendingImageLayerAlpha: Animatable<Float, AnimationVector1D>,
    activeImageLayer: MutableState<ReviewImageLayer>,
    layer: ReviewImageLayer,
    width: Int,
    height: Int
) {
    // Runs for every successful load, including a reload of the already-active layer, so the
    // rotation state always has the latest size.
    updateImageSize(rotationState, width, height)
    // A layer that is not pending, such as the active one loading again, changes nothing else.
    if (pendingImageLayer.value != layer) return
    scope.launch {
        // Checked again inside the coroutine, because an error callback may have cleared the
        // pending layer before this starts.
        if (pendingImageLayer.value != layer) return@launch
        pendingImageLayerAlpha.snapTo(0f)
        // 200 ms fade of the pending layer over the active one.
        pendingImageLayerAlpha.animateTo(1f, tween(200))
        // Reset only after the fade, while the old rotated layer is fully covered. The active
        // layer is set before pending is cleared, so the new layer keeps alpha 1 when the formulas
        // switch to their null branch.
        rotationState.reset()
        activeImageLayer.value = layer
        pendingImageLayer.value = null
        pendingImageLayerAlpha.snapTo(0f)
    }
}

private fun frontImageLoaded(
    pendingImageLayer: MutableState<ReviewImageLayer?>,
    scope: CoroutineScope,
    rotationState: PageReviewRotationState,
    pendingImageLayerAlpha: Animatable<Float, AnimationVector1D>,
    activeImageLayer: MutableState<ReviewImageLayer>,
    state: AsyncImagePainter.State.Success
) = onLayerLoaded(
    pendingImageLayer,
    scope,
    rotationState,
    pendingImageLayerAlpha,
    activeImageLayer,
    ReviewImageLayer.Front,
    state.result.drawable.intrinsicWidth,
    state.result.drawable.intrinsicHeight
)

/**
 * Any front load error resets the rotation. If the front layer was pending, the pending marker is
 * dropped and the old active layer stays at full opacity.
 */
private fun frontImageError(
    rotationState: PageReviewRotationState,
    pendingImageLayer: MutableState<ReviewImageLayer?>,
    scope: CoroutineScope,
    pendingImageLayerAlpha: Animatable<Float, AnimationVector1D>,
    state: AsyncImagePainter.State.Error
) {
    rotationState.reset()
    if (pendingImageLayer.value == ReviewImageLayer.Front) {
        pendingImageLayer.value = null
        scope.launch { pendingImageLayerAlpha.snapTo(0f) }
    }
}

private fun backImageLoaded(
    pendingImageLayer: MutableState<ReviewImageLayer?>,
    scope: CoroutineScope,
    rotationState: PageReviewRotationState,
    pendingImageLayerAlpha: Animatable<Float, AnimationVector1D>,
    activeImageLayer: MutableState<ReviewImageLayer>,
    state: AsyncImagePainter.State.Success
) = onLayerLoaded(
    pendingImageLayer,
    scope,
    rotationState,
    pendingImageLayerAlpha,
    activeImageLayer,
    ReviewImageLayer.Back,
    state.result.drawable.intrinsicWidth,
    state.result.drawable.intrinsicHeight
)

/**
 * Same handling as frontImageError for the back layer: rotation is reset, and only a pending Back
 * is cancelled with its alpha returned to 0.
 */
private fun backImageError(
    rotationState: PageReviewRotationState,
    pendingImageLayer: MutableState<ReviewImageLayer?>,
    scope: CoroutineScope,
    pendingImageLayerAlpha: Animatable<Float, AnimationVector1D>,
    state: AsyncImagePainter.State.Error
) {
    rotationState.reset()
    if (pendingImageLayer.value == ReviewImageLayer.Back) {
        pendingImageLayer.value = null
        scope.launch { pendingImageLayerAlpha.snapTo(0f) }
    }
}

/**
 * Preview with an empty page list, which shows the multi-page branch and the bottom bar with zero
 * pages.
 */
@Composable
@Preview(showBackground = true)
@Suppress("UnusedPrivateMember")
private fun ReviewScreenViewPreview() = GalleroDocumentPreview {
    ReviewScreenView(
        config = ReviewScreenConfiguration(),
        pagesLimit = 0,
        pagesCount = 0,
        bottomBarBackground = GalleroColor("?sbColorSurface"),
        pages = emptyList(),
        pagerVisible = true,
        currentPageIndex = 0,
        onUiAction = {},
        progressType = null,
        rotatePage = MutableSharedFlow(),
    )
}
