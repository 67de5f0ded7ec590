/*
 * Composes the MRZ scanner screen body: a full-size camera preview with a view finder, a top
 * guidance hint stacked over it, and an optional still frame drawn over the preview. Measured
 * sizes travel through MutableState holders shared with the caller. The top hint's placed height
 * and the computed bottom hint and action bar sizes are written here and read when the finder
 * configuration is built. The top hint height arrives only after placement, so the finder uses the
 * previous value on first composition and catches up on the recomposition that the write triggers.
 * Frame handlers reach the view model through the camera's creation callback, and only outside
 * preview mode.
 */
package io.gallero.sdk.ui_v2.mrz.screen

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onPlaced
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import io.gallero.sdk.ui.camera.IGalleroCameraView
import io.gallero.sdk.ui_v2.common.Constants
import io.gallero.sdk.ui_v2.common.TopBarMode
import io.gallero.sdk.ui_v2.common.camera.GalleroComposeCamera
import io.gallero.sdk.ui_v2.common.camera.GalleroComposeCameraViewModel
import io.gallero.sdk.ui_v2.common.components.GalleroCameraHint
import io.gallero.sdk.ui_v2.common.components.safeContentArea
import io.gallero.sdk.ui_v2.common.components.toFinder
import io.gallero.sdk.ui_v2.mrz.configuration.MrzScannerScreenConfiguration

/**
 * Holds the caller-owned size states and the screen inputs. invoke both reads and writes those
 * states, so the same holders must be passed on every call for the sizes to persist.
 */
internal class MrzScannerContent(
    private val actionBarBottomPadding: MutableState<Dp>,
    private val bottomHintSize: MutableState<Dp>,
    private val config: MrzScannerScreenConfiguration,
    private val topHintSize: MutableState<Dp>,
    private val viewModel: BaseMrzViewModel,
    private val backgroundColor: Color,
    private val previewMode: Boolean,
    private val context: Context,
    private val bitmap: State<Bitmap?>,
    private val density: Density,
) {

    @Composable
    operator fun invoke(paddingValues: PaddingValues) {
        BoxWithConstraints {
            // This is assigned during composition, so each recomposition refreshes the padding
            // that feeds the finder's bottom safe inset below.
            actionBarBottomPadding.value = calculateActionBarBottomPadding()

            // This is recomputed before the camera is composed, so the finder and
            // BottomHintContent read the current minimum height in the same pass.
            bottomHintSize.value = calculateBottomHintMinSize()

            // The provider lambda is remembered per view model, which keeps its identity stable
            // across recompositions. The bottom safe inset adds the action bar height to the
            // measured padding, so a padding of 16.dp yields 16.dp plus
            // Constants.Ui.actionBarHeight.
            GalleroComposeCamera(
                viewModelProvider = remember<() -> GalleroComposeCameraViewModel>(viewModel) { { viewModel } },
                modifier = Modifier
                    .fillMaxSize()
                    .padding(
                        end = paddingValues.calculateEndPadding(LocalLayoutDirection.current),
                        bottom = paddingValues.calculateBottomPadding(),
                    ),
                cameraBackgroundColor = backgroundColor,
                finderConfiguration = config.viewFinder.toFinder(
                    topContentHeight = topHintSize.value,
                    bottomContentHeight = bottomHintSize.value,
                    aspectRatio = viewModel.aspectRatio,
                    safeAreaInsets = PaddingValues(
                        top = paddingValues.calculateTopPadding(),
                        bottom = actionBarBottomPadding.value + Constants.Ui.actionBarHeight
                    ),
                    bottomContent = {
                        BottomHintContent(bottomHintSize, config)
                    },
                    finderContent = { MrzExampleLayout(config.mrzExampleOverlay) },
                ),
                cameraArOverlay = { CameraOverlay(bitmap) },
                onViewCreated = remember(previewMode, viewModel) {
                    { camera: IGalleroCameraView ->
                        if (!previewMode) viewModel.registerFrameHandlers(camera)
                    }
                }
            )

            // This Box is declared after the camera, so it is drawn on top of the preview.
            // safeContentArea receives true as its first flag only when the top bar mode is
            // HIDDEN.
            Box(
                Modifier
                    .fillMaxSize()
                    .padding(top = paddingValues.calculateTopPadding())
                    .safeContentArea(config.topBar.mode == TopBarMode.HIDDEN, false, false, false),
                contentAlignment = Alignment.TopStart
            ) {
                // Remember the placed height of the top hint so the finder can be laid out below it
                val onPlaced = remember(density) {
                    { coordinates: LayoutCoordinates ->
                        topHintSize.value = with(density) { coordinates.size.height.toDp() }
                    }
                }
                // The hint is at least 40.dp tall. Its placed height flows into topHintSize and
                // from there into the finder's topContentHeight.
                GalleroCameraHint(
                    modifier = Modifier
                        .fillMaxWidth()
                        .defaultMinSize(minHeight = 40.dp)
                        .align(Alignment.TopCenter)
                        .onPlaced(onPlaced),
                    visible = config.topUserGuidance.visible,
                    background = config.topUserGuidance.background,
                    text = config.topUserGuidance.title,
                    shape = RoundedCornerShape(0.dp),
                )
            }
        }
    }
}

/** The finder's user guidance, below the finder. */
@Composable
private fun BottomHintContent(bottomHintSize: MutableState<Dp>, config: MrzScannerScreenConfiguration) {
    // The minimum height follows bottomHintSize, so the hint is centred in the space reserved
    // under the finder rather than sized only to its text.
    Box(Modifier.fillMaxWidth().defaultMinSize(minHeight = bottomHintSize.value), contentAlignment = Alignment.Center) {
        GalleroCameraHint(
            visible = config.finderViewUserGuidance.visible,
            background = config.finderViewUserGuidance.background,
            text = config.finderViewUserGuidance.title,
        )
    }
}

/** The frame that was read, held over the camera while the result is presented. */
@Composable
private fun CameraOverlay(bitmap: State<Bitmap?>) {
    // A null bitmap draws nothing and leaves the live preview visible. Crop fills the whole area
    // and trims the edges wherever the frame's aspect ratio differs from the area's.
    bitmap.value?.let { Image(it.asImageBitmap(), null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop) }
}
