package io.gallero.sdk.ui_v2.check.screen

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onPlaced
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.absoluteOffset
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.DpRect
import androidx.compose.ui.unit.height
import androidx.compose.ui.unit.width
import io.gallero.sdk.ui_v2.check.configuration.CheckScannerScreenConfiguration
import io.gallero.sdk.ui_v2.common.Constants
import io.gallero.sdk.ui_v2.common.TopBarMode
import io.gallero.sdk.ui_v2.common.camera.GalleroComposeCamera
import io.gallero.sdk.ui_v2.common.components.GalleroCameraHint
import io.gallero.sdk.ui_v2.common.components.safeContentArea
import io.gallero.sdk.ui_v2.common.components.toFinder

/**
 * The three MutableState parameters carry sizes between layers. actionBarBottomPadding and
 * bottomHintSize are written here, and topHintSize is written when the top hint is placed. All
 * three are then read when the finder configuration is built. Because topHintSize changes only
 * after layout, the first finder is built with its earlier value. Writing a new value then
 * triggers recomposition with the measured height.
 */
@Composable
internal fun CheckScannerViewInternalContent(
    paddingValues: PaddingValues,
    actionBarBottomPadding: MutableState<Dp>,
    bottomHintSize: MutableState<Dp>,
    config: CheckScannerScreenConfiguration,
    topHintSize: MutableState<Dp>,
    viewModel: BaseCheckScannerViewModel,
    backgroundColor: Color,
    previewMode: Boolean,
    state: State<BaseCheckScannerViewModel.CheckScanningState>,
    context: Context,
    bitmap: State<Bitmap?>,
    density: Density,
) {
    // The two assignments come before GalleroComposeCamera, so the finder configuration and the
    // bottom hint read the values from this same composition pass, not stale ones.
    BoxWithConstraints {
        // calculate bottom padding for action bar
        actionBarBottomPadding.value = calculateActionBarBottomPadding()

        // calculate minimum size of bottom hint
        bottomHintSize.value = calculateBottomHintMinSize()
        // The camera is padded only on the end and bottom, so it extends under the top inset. The
        // top inset is instead passed to the finder as a safe-area inset. The bottom safe area
        // adds the action bar height to its padding, so a padding of 16.dp reserves 16.dp plus
        // Constants.Ui.actionBarHeight.
        GalleroComposeCamera(
            modifier = Modifier
                .fillMaxSize()
                .padding(
                    start = 0.dp,
                    top = 0.dp,
                    end = paddingValues.calculateEndPadding(LocalLayoutDirection.current),
                    bottom = paddingValues.calculateBottomPadding(),
                ),
            viewModelProvider = { viewModel },
            cameraBackgroundColor = backgroundColor,
            finderConfiguration = config.viewFinder.toFinder(
                topContentHeight = topHintSize.value,
                bottomContentHeight = bottomHintSize.value,

                aspectRatio = viewModel.aspectRatio,
                topLayer = { finderOverlay(viewModel, config, it) },
                bottomContent = { bottomHintContent(bottomHintSize, state, config) },
                safeAreaInsets = PaddingValues(
                    top = paddingValues.calculateTopPadding(),
                    bottom = actionBarBottomPadding.value + Constants.Ui.actionBarHeight,
                )
            ),
            cameraArOverlay = { cameraOverlayContent(context, bitmap) },
            onViewCreated = { camera ->
                if (!previewMode) {
                    // Frame handlers are attached only when previewMode is false. A preview shows
                    // the camera view without registering the view model on it.
                    viewModel.registerFrameHandlers(camera)
                }
            }
        )
        // Declared after the camera inside the same box, this layer is drawn on top of the camera
        // preview. The top hint is pushed down by the same top padding the finder receives as its
        // inset.
        Box(
            Modifier.fillMaxSize().padding(top = paddingValues.calculateTopPadding())
                .safeContentArea(config.topBar.mode == TopBarMode.HIDDEN, false, false, false),
            contentAlignment = Alignment.TopStart,
        ) {
            // Top user guidance box
            GalleroCameraHint(
                modifier = Modifier
                    .fillMaxWidth()
                    .defaultMinSize(minHeight = 40.dp)
                    .align(Alignment.TopCenter)
                    .onPlaced { coordinates ->
                        // calculate top hint to use value in finder configuration
                        topHintSize.value = with(density) { coordinates.size.height.toDp() }
                    },
                visible = config.topUserGuidance.visible,
                background = config.topUserGuidance.background,
                text = config.topUserGuidance.title,
                shape = RoundedCornerShape(0.dp)
            )
        }
    }
}

/** The progress running around the finder while a check is being read, and the example check before one is found. */
@Composable
private fun finderOverlay(viewModel: BaseCheckScannerViewModel, config: CheckScannerScreenConfiguration, finder: DpRect) {
    // Keying remember on viewModel builds the flow once per view model instance rather than on
    // every recomposition. The initial value false keeps the progress hidden until the flow emits.
    val showProgress = remember(viewModel) { ScanningProgressVisibleFlow(viewModel.uiSteps, viewModel) }.collectAsState(false)
    val showExample = remember(viewModel) { ExampleOverlayVisibleFlow(viewModel.uiSteps, viewModel) }.collectAsState(false)
    // The progress layout stays in composition and receives the visibility flag, instead of being
    // removed like the example below.
    ProgressAnimationLayout(config.scanningProgress, showProgress.value, finder, 4.dp, 10.dp)
    // The box is offset to the finder's top-left corner and sized to its width and height, so the
    // example covers exactly the finder rectangle. For instance, a finder at left 16.dp, top
    // 100.dp, 328.dp wide and 150.dp high gives a 328×150 dp box at (16, 100).
    if (showExample.value) Box(Modifier.absoluteOffset(finder.left, finder.top).size(finder.width, finder.height)) { CheckExampleLayout() }
}

/** The scanning state's guidance under the finder. */
@Composable
private fun bottomHintContent(
    bottomHintSize: MutableState<Dp>,
    state: State<BaseCheckScannerViewModel.CheckScanningState>,
    config: CheckScannerScreenConfiguration,
) {
    // When no guidance string exists for the current state, the function returns early and no
    // bottom hint is composed at all.
    val title = getUserGuidanceString(state.value, config) ?: return
    // The minimum height comes from the size computed before the camera was composed. Only the
    // text of the configured title is replaced, and its other settings are kept by copy.
    GalleroCameraHint(
        modifier = Modifier.defaultMinSize(minHeight = bottomHintSize.value),
        visible = config.scanStatusUserGuidance.visibility,
        background = config.scanStatusUserGuidance.background,
        text = config.scanStatusUserGuidance.title.copy(text = title),
    )
}

/** The still frame shown over the camera while a result or an alert is on screen. */
@Composable
private fun cameraOverlayContent(context: Context, bitmap: State<Bitmap?>) {
    // A null bitmap draws nothing. With Crop, the frame fills the whole area and its edges are cut
    // off when its aspect ratio differs from the screen's.
    bitmap.value?.let { Image(it.asImageBitmap(), null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop) }
}
