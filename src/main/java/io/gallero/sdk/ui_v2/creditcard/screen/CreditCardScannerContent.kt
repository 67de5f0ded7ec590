package io.gallero.sdk.ui_v2.creditcard.screen

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onPlaced
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import io.gallero.sdk.ui_v2.common.Constants
import io.gallero.sdk.ui_v2.common.TopBarMode
import io.gallero.sdk.ui_v2.common.camera.GalleroComposeCamera
import io.gallero.sdk.ui_v2.common.camera.GalleroComposeCameraViewModel
import io.gallero.sdk.ui_v2.common.components.GalleroCameraHint
import io.gallero.sdk.ui_v2.common.components.safeContentArea
import io.gallero.sdk.ui_v2.common.components.toFinder
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardScannerScreenConfiguration

/**
 * Writes the measured sizes into the caller's actionBarBottomPadding, bottomHintSize and
 * cameraHintSize states.
 */
internal class CreditCardScannerContent(
    private val actionBarBottomPadding: MutableState<Dp>,
    private val bottomHintSize: MutableState<Dp>,
    private val config: CreditCardScannerScreenConfiguration,
    private val cameraHintSize: MutableState<Dp>,
    private val viewModel: BaseCreditCardViewModel,
    private val backgroundColor: Long,
    private val previewMode: Boolean,
    private val state: State<BaseCreditCardViewModel.CreditCardScanningState>,
    private val context: Context,
    private val bitmap: State<Bitmap?>,
    private val density: Density,
) {
    @Composable
    operator fun invoke(paddingValues: PaddingValues) {
        BoxWithConstraints {
            // Both values are written before the camera call below reads them, so the finder and
            // its padding use the sizes from this same composition pass.
            actionBarBottomPadding.value = calculateActionBarBottomPadding()
            bottomHintSize.value = calculateBottomHintMinSize()

            // Only end and bottom insets pad the camera. The top inset goes to the finder's
            // viewPaddings instead, so the preview reaches under the top bar while the finder
            // stays clear of it. The finder's bottom padding is the action bar's offset plus its
            // height.
            GalleroComposeCamera(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(
                        end = paddingValues.calculateEndPadding(LocalLayoutDirection.current),
                        bottom = paddingValues.calculateBottomPadding(),
                    ),
                viewModel = { viewModel as GalleroComposeCameraViewModel },
                overlayColor = backgroundColor,
                finder = config.viewFinder.toFinder(
                    topHintHeight = cameraHintSize.value,
                    bottomHintHeight = bottomHintSize.value,
                    originalImageSize = viewModel.aspectRatio,
                    viewPaddings = PaddingValues(
                        top = paddingValues.calculateTopPadding(),
                        bottom = actionBarBottomPadding.value + Constants.Ui.actionBarHeight,
                    ),
                    cameraViewFinderLambda = CameraViewFinderLambda(
                        viewModel = viewModel,
                        config = config,
                    ),
                    hintLambda = HintLambda(
                        localBottomHintHeight = bottomHintSize,
                        state = state,
                        config = config,
                    ),
                    guidanceLambda = GuidanceLambda(
                        viewModel = viewModel,
                    )
                ),
                overlay = CameraOverlayLambda(
                    context = context,
                    bitmap = bitmap,

                    ),
                registerFrameHandlers = {
                    // We don't need frame handlers in preview mode
                    if (!previewMode) viewModel.registerFrameHandlers(it)
                },
            )

            // The first safeContentArea flag is set only when the top bar is hidden.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(top = paddingValues.calculateTopPadding())
                    .safeContentArea(config.topBar.mode == TopBarMode.HIDDEN, false, false, false),
                contentAlignment = Alignment.TopStart
            ) {
                // onPlaced reports the hint's placed height (at least 40 dp) back into
                // cameraHintSize, which the finder reads as topHintHeight. The finder therefore
                // reserves the space the hint actually took.
                GalleroCameraHint(
                    modifier = Modifier
                        .fillMaxWidth()
                        .defaultMinSize(minHeight = 40.dp)
                        .align(Alignment.TopCenter)
                        .onPlaced { cameraHintSize.value = density.toDp(it.size.height) },
                    isVisible = config.topUserGuidance.visible,
                    background = config.topUserGuidance.background,
                    title = config.topUserGuidance.title,
                    shape = RoundedCornerShape(0.dp)
                )
            }
        }
    }
}
