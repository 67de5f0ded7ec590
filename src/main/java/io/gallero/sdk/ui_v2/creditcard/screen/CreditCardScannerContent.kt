/*
 * Draws the credit card scanner screen: a camera preview with a view finder, a fixed hint at the
 * top, a scan status hint below the finder, progress drawn around the finder, an example card
 * inside it and an optional still frame over the camera. CreditCardScannerContent builds the
 * finder configuration from small classes and passes their invoke methods as slot content to
 * GalleroComposeCamera. Layout sizes travel through MutableState<Dp> holders shared with the
 * caller. The top hint writes its measured height into one of them in onPlaced, and the finder
 * reads that height on the next composition. Frame handlers are attached to the camera view only
 * when previewMode is false.
 */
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
import androidx.compose.foundation.layout.calculateEndPadding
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
import io.gallero.sdk.ui_v2.creditcard.R
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.unit.DpRect

/**
 * The three MutableState<Dp> holders are read and written here, and a write to any of them
 * recomposes every reader. The viewModel must also be a GalleroComposeCameraViewModel, because
 * viewModelProvider casts it and the cast throws otherwise.
 */
internal class CreditCardScannerContent(
    private val actionBarBottomPadding: MutableState<Dp>,
    private val bottomHintSize: MutableState<Dp>,
    private val config: CreditCardScannerScreenConfiguration,
    private val cameraHintSize: MutableState<Dp>,
    private val viewModel: BaseCreditCardViewModel,
    private val backgroundColor: Color,
    private val previewMode: Boolean,
    private val state: State<BaseCreditCardViewModel.CreditCardScanningState>,
    private val context: Context,
    private val bitmap: State<Bitmap?>,
    private val density: Density,
) {
    /**
     * Padding from the caller is applied in two ways: the end and bottom padding shrink the
     * camera, and the top padding goes into the finder's safe area and the top hint box.
     */
    @Composable
    operator fun invoke(paddingValues: PaddingValues) {
        // Both holders are recomputed whenever this box recomposes, and they are written before
        // the camera below reads them.
        BoxWithConstraints {
            // The finder adds Constants.Ui.actionBarHeight to this value to form its bottom safe
            // inset.
            actionBarBottomPadding.value = calculateActionBarBottomPadding()
            bottomHintSize.value = calculateBottomHintMinSize()

            // topContentHeight starts at whatever cameraHintSize holds before the hint is first
            // placed. Once onPlaced stores the measured height, the finder is laid out again below
            // the real hint.
            GalleroComposeCamera(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(
                        end = paddingValues.calculateEndPadding(LocalLayoutDirection.current),
                        bottom = paddingValues.calculateBottomPadding(),
                    ),
                viewModelProvider = { viewModel as GalleroComposeCameraViewModel },
                cameraBackgroundColor = backgroundColor,
                finderConfiguration = config.viewFinder.toFinder(
                    topContentHeight = cameraHintSize.value,
                    bottomContentHeight = bottomHintSize.value,
                    aspectRatio = viewModel.aspectRatio,
                    safeAreaInsets = PaddingValues(
                        top = paddingValues.calculateTopPadding(),
                        bottom = actionBarBottomPadding.value + Constants.Ui.actionBarHeight,
                    ),
                    topLayer = CameraViewFinderLambda(
                        viewModel = viewModel,
                        config = config,
                    )::invoke,
                    bottomContent = HintLambda(
                        localBottomHintHeight = bottomHintSize,
                        state = state,
                        config = config,
                    )::invoke,
                    finderContent = GuidanceLambda(
                        viewModel = viewModel,
                    )::invoke
                ),
                cameraArOverlay = CameraOverlayLambda(
                    context = context,
                    bitmap = bitmap,

                    )::invoke,
                onViewCreated = {
                    // We don't need frame handlers in preview mode
                    if (!previewMode) viewModel.registerFrameHandlers(it)
                },
            )

            // The hint box is declared after the camera, so it is drawn on top of the preview. The
            // first safeContentArea flag is true only when the top bar mode is HIDDEN.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(top = paddingValues.calculateTopPadding())
                    .safeContentArea(config.topBar.mode == TopBarMode.HIDDEN, false, false, false),
                contentAlignment = Alignment.TopStart
            ) {
                // onPlaced converts the placed height from pixels to Dp. For example, 120 px at
                // density 3 gives 40.dp. The minimum height keeps the hint at least 40.dp tall.
                GalleroCameraHint(
                    modifier = Modifier
                        .fillMaxWidth()
                        .defaultMinSize(minHeight = 40.dp)
                        .align(Alignment.TopCenter)
                        .onPlaced { cameraHintSize.value = with(density) { it.size.height.toDp() } },
                    visible = config.topUserGuidance.visible,
                    background = config.topUserGuidance.background,
                    text = config.topUserGuidance.title,
                    shape = RoundedCornerShape(0.dp)
                )
            }
        }
    }
}

/** The progress around the finder while a card is being read. */
internal class CameraViewFinderLambda(
    private val viewModel: BaseCreditCardViewModel,
    private val config: CreditCardScannerScreenConfiguration,
) {
    @Composable
    operator fun invoke(finder: DpRect) {
        // showScanningPolygon is collected as Compose state, so the progress layout redraws each
        // time that flow emits.
        ProgressAnimationLayout(config.scanningProgress, viewModel.showScanningPolygon.collectAsState().value, finder, 4.dp, 10.dp)
    }
}

/** The scanning state's guidance under the finder. */
internal class HintLambda(
    private val localBottomHintHeight: MutableState<Dp>,
    private val state: State<BaseCreditCardViewModel.CreditCardScanningState>,
    private val config: CreditCardScannerScreenConfiguration,
) {
    @Composable
    operator fun invoke() {
        // When getUserGuidanceString returns null for the current state, the method returns before
        // anything is drawn, so no bottom hint appears.
        val title = getUserGuidanceString(state.value, config) ?: return
        // The configured title style is kept, and only its text is replaced by the state's string.
        // The minimum height follows bottomHintSize as it changes.
        GalleroCameraHint(
            modifier = Modifier.defaultMinSize(minHeight = localBottomHintHeight.value),
            visible = config.scanStatusUserGuidance.visibility,
            background = config.scanStatusUserGuidance.background,
            text = config.scanStatusUserGuidance.title.copy(text = title),
        )
    }
}

/** The example card in the finder until a card is found. */
internal class GuidanceLambda(private val viewModel: BaseCreditCardViewModel) {
    @Composable
    operator fun invoke() {
        // The example card is added or removed each time showCardLayout emits a new value.
        if (viewModel.showCardLayout.collectAsState().value) CreditCardExampleLayout()
    }
}

/** The still frame shown over the camera while a result is on screen. */
internal class CameraOverlayLambda(private val context: Context, private val bitmap: State<Bitmap?>) {
    @Composable
    operator fun invoke() {
        // A null bitmap draws nothing. Otherwise the frame fills the whole area and is cropped,
        // and it has no content description.
        bitmap.value?.let { Image(it.asImageBitmap(), null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop) }
    }
}

/** The example card, hidden from accessibility services. */
@Composable
internal fun CreditCardExampleLayoutContent() {
    // aspectRatio comes before fillMaxWidth, so the height follows the width. For example, a width
    // of 300.dp gives a height of about 189.dp. The empty clearAndSetSemantics block also drops
    // the "Credit card" description.
    Image(painterResource(R.drawable.card_front), "Credit card", Modifier.aspectRatio(1.586f).fillMaxWidth().clearAndSetSemantics { })
}
