/*
 * Builds the document camera screen inside a BoxWithConstraints, stacking the camera preview with
 * its polygon overlay, user guidance, a top hint, a side or bottom bar and a capture-feedback
 * overlay, in that drawing order. The top hint and the bar report their placed sizes into
 * remembered states. Changing those states recomposes the content, so the new sizes reach the
 * camera padding, the finder safe area, the guidance and the hint padding. Orientation comes from
 * the constraints and picks which bar is shown and which bar size gets measured. Bar buttons call
 * the view model's toggle methods, and the injected State values are read on every composition.
 */
package io.gallero.sdk.ui_v2.document.screen.camera

import android.net.Uri
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onPlaced
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import io.gallero.sdk.document.DocumentAutoSnappingController
import io.gallero.sdk.ui.camera.IGalleroCameraView
import io.gallero.sdk.ui_v2.common.BottomBarMode
import io.gallero.sdk.ui_v2.common.camera.GalleroComposeCamera
import io.gallero.sdk.ui_v2.common.components.GalleroCameraHint
import io.gallero.sdk.ui_v2.common.components.toFinder
import io.gallero.sdk.ui_v2.common.components.safeContentArea
import io.gallero.sdk.ui_v2.document.components.camera.CaptureFeedbackLayout
import io.gallero.sdk.ui_v2.document.configuration.CameraScreenConfiguration

/**
 * Content provider for the main UI content of the [DocumentCameraScreenView].
 */
internal class DocumentCameraScreenContent(
    private val config: CameraScreenConfiguration,
    private val viewModel: DocumentCameraViewModel,
    private val backgroundColor: Color,
    private val previewMode: Boolean,
    private val autoCapture: State<Boolean>,
    private val currentStep: State<ScanningState>,
    private val density: Density,
    private val flashEnabled: State<Boolean>,
    private val flashButtonEnabled: State<Boolean>,
    private val showProgress: State<Boolean>,
    private val pagesCount: State<Int>,
    private val lastPreviewUri: State<Uri?>,
    private val showPagesCounter: State<Boolean>,
    private val documentAutosnappingController: MutableState<DocumentAutoSnappingController?>,
    private val previewOverlay: Any
) {
    /**
     * Must run inside a BoxWithConstraints, because it reads constraints and aligns children with
     * align from that scope.
     */
    @Composable
    operator fun BoxWithConstraintsScope.invoke() {
        // Maximum constraints in pixels; only their ratio is used, to pick the orientation.
        val width = constraints.maxWidth
        val height = constraints.maxHeight
        val polygons = config.polygon
        // Starts at 40.dp, matching the hint's minimum height, so the finder has a sane top
        // padding before the first measurement replaces it.
        val topSize = remember { mutableStateOf(40.dp) }
        // Only the portrait bar writes this height and only the landscape bar writes the width, so
        // each stays at 0.dp until its bar has been placed.
        val bottomBarHeight = remember { mutableStateOf(0.dp) }
        val bottomBarWidth = remember { mutableStateOf(0.dp) }
        val bottomBarBackgroundColor = viewModel.appearance.bottomBarBackgroundColor.colorOrPalette()
        // A square area counts as portrait; for example 1080x1920 px gives true and 1920x1080
        // gives false.
        val isVertical = height >= width
        // Bottom and end camera paddings are recomputed on each recomposition from the latest
        // measured bar size, so the preview shrinks once the bar reports its size.
        val cameraSafeBottomPadding = calculateCameraBottomPadding(isVertical, config, bottomBarHeight.value)
        val cameraSafeEndPadding = calculateCameraEndPadding(isVertical, config, bottomBarWidth.value)
        val cameraModifier = Modifier
            .fillMaxSize()
            .padding(
                start = 0.dp,
                top = 0.dp,
                end = cameraSafeEndPadding,
                bottom = cameraSafeBottomPadding
            )
            .clipToBounds()
        // Remembered per view model so the camera receives the same callback instance across
        // recompositions.
        val onPictureTaken = remember(viewModel) { viewModel::onPictureTaken }
        // The finder gets empty polygon and tap callbacks, while the polygon configuration goes to
        // DocumentPolygonOverlay through cameraOverlay below.
        val finderConfig = config
            .viewFinder
            .toFinder(
                finderTopPadding = topSize.value,
                safeAreaPadding = PaddingValues(
                    bottom = calculateFinderBottomSafeArea(isVertical, config, bottomBarHeight.value),
                    end = calculateFinderEndSafeArea(isVertical, config, bottomBarWidth)
                ),
                polygon = {},
                onFinderTap = {}
            )
        // Remembered lambda so the camera asks for the view model lazily and keeps a stable
        // provider while viewModel is unchanged.
        val viewModelProvider = remember(viewModel) { { viewModel } }
        // Keyed on the autoCapture State object, not its value, so toggling auto capture does not
        // rebuild this callback; initUiOnCameraReady receives the State itself.
        val onCameraReady = remember(previewMode, viewModel, autoCapture) {
            { camera: IGalleroCameraView ->
                initUiOnCameraReady(
                    previewMode,
                    viewModel,
                    camera,
                    documentAutosnappingController,
                    autoCapture,
                    config
                )
            }
        }
        // Drawn first, so the guidance, hint, bar and feedback overlay composed after it render
        // above the preview.
        GalleroComposeCamera(
            modifier = cameraModifier,
            viewModel = viewModelProvider,
            backgroundColor = backgroundColor,
            configuration = finderConfig,
            cameraOverlay = {
                DocumentPolygonOverlay(
                    documentAutosnappingController = documentAutosnappingController,
                    polygonConfiguration = polygons,
                    viewModel = viewModel,
                    previewOverlay = previewOverlay,
                    autoCapture = autoCapture
                )
            },
            onPictureTaken = onPictureTaken,
            onCameraReady = onCameraReady
        )
        val frameModifier = Modifier.fillMaxSize()
        val configuration = config
        val viewStateProvider = remember(viewModel) { { viewModel } }
        // Receives the same measured top and bar sizes as the camera, so the guidance layout
        // follows the hint and bar dimensions.
        UserGuidance(
            modifier = frameModifier,
            currentStep = currentStep,
            cameraScreenConfiguration = configuration,
            userGuidanceViewState = viewStateProvider,
            isPortrait = isVertical,
            topGuidanceSize = topSize.value,
            bottomBarWidth = bottomBarWidth.value,
            bottomBarHeight = bottomBarHeight.value
        )
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            // The measured hint height is used as the finder's top padding
            val topGuidanceModifier = Modifier
                .fillMaxWidth()
                .align(Alignment.TopCenter)
                .defaultMinSize(minHeight = 40.dp)
                .onPlaced {
                    // Converts the placed pixel height to dp; for example 120 px at density 3
                    // gives 40.dp. Writing the state triggers a recomposition that moves the
                    // finder top padding.
                    topSize.value = density.run { it.size.height.toDp() }
                }
            // The end padding adds the finder end safe area to the guidance end padding, so in
            // landscape the text can clear the side bar.
            GalleroCameraHint(
                modifier = topGuidanceModifier,
                visibility = config.topUserGuidance.visible,
                backgroundColor = config.topUserGuidance.background,
                text = config.topUserGuidance.title,
                contentPadding = PaddingValues(
                    start = 0.dp,
                    top = 0.dp,
                    end = calculateFinderEndSafeArea(isVertical, config, bottomBarWidth) +
                            calculateUserGuidanceEndPadding(isVertical, bottomBarWidth.value),
                    bottom = 0.dp
                ),
                shape = RoundedCornerShape(0.dp)
            )
        }
        // In landscape the bar sits on the end edge and its measured width feeds the end paddings.
        // In HIDDEN mode no bar is composed, so the measured sizes keep their last values.
        if (!isVertical && config.bottomBar.bottomBarMode != BottomBarMode.HIDDEN) {
            // Timer and document selection are offered only while scanning or showing guidance,
            // and both are hidden while progress is shown.
            val canTakePicture = currentStep.value is Scanning || currentStep.value is ShowGuidance
            // Fill height and wrap width, so onPlaced reports the bar's own width rather than the
            // whole screen width.
            val bottomBarModifier = Modifier
                .fillMaxHeight()
                .align(Alignment.CenterEnd)
                .wrapContentWidth()
                .onPlaced { bottomBarWidth.value = density.run { it.size.width.toDp() } }
            // The landscape bar passes right = false as well as left = false, unlike the portrait
            // bar, which passes only left = false.
            val bottomBarBackgroundModifier = calculateBottomBarBackground(
                modifier = bottomBarModifier,
                bottomBarMode = config.bottomBar.bottomBarMode,
                backgroundColor = bottomBarBackgroundColor,
                isVertical = false
            ).safeContentArea(left = false, right = false)
            // All values are read from State here, so any change in flash, progress, page count or
            // preview URI recomposes the bar.
            CameraBottomBarHorizontal(
                modifier = bottomBarBackgroundModifier,
                cameraScreenConfiguration = config.bottomBar,
                autoCaptureState = autoCapture.value,
                showProgress = showProgress.value,
                flashEnabled = flashEnabled.value,
                timerEnabled = !showProgress.value && canTakePicture,
                documentSelectionVisibility = !showProgress.value && canTakePicture,
                showErrorVisibility = !showProgress.value,
                visibleFlashSettingsButton = flashButtonEnabled.value,
                onFlashAction = viewModel::doToggleFlashState,
                onTimerAction = viewModel::doToggleTimerState,
                onAutoCaptureAction = viewModel::doEnableAutoCapture,
                onDocumentsSelectionAction = viewModel::doShowDocumentSelection,
                onShowError = viewModel::doShowErrorVisibility,
                counterValue = pagesCount.value,
                callbackPreviewImageUri = lastPreviewUri.value,
                showPagesCounter = showPagesCounter.value
            )
        }
        // In portrait the bar is anchored to the bottom and its measured height feeds the bottom
        // paddings of the camera and finder.
        if (isVertical && config.bottomBar.bottomBarMode != BottomBarMode.HIDDEN) {
            val canTakePicture = currentStep.value is Scanning || currentStep.value is ShowGuidance
            // Fill width and wrap height, so the reported height is the bar's own height.
            val bottomBarModifier = Modifier
                .fillMaxWidth()
                .align(Alignment.BottomCenter)
                .wrapContentHeight()
                .onPlaced { bottomBarHeight.value = density.run { it.size.height.toDp() } }
            val bottomBarBackgroundModifier = calculateBottomBarBackground(
                modifier = bottomBarModifier,
                bottomBarMode = config.bottomBar.bottomBarMode,
                backgroundColor = bottomBarBackgroundColor,
                isVertical = true
            ).safeContentArea(left = false)
            // Takes the same arguments as the landscape bar, so a change to one call usually needs
            // the same change in the other.
            CameraBottomBar(
                modifier = bottomBarBackgroundModifier,
                cameraScreenConfiguration = config.bottomBar,
                autoCaptureState = autoCapture.value,
                showProgress = showProgress.value,
                flashEnabled = flashEnabled.value,
                timerEnabled = !showProgress.value && canTakePicture,
                documentSelectionVisibility = !showProgress.value && canTakePicture,
                showErrorVisibility = !showProgress.value,
                visibleFlashSettingsButton = flashButtonEnabled.value,
                onFlashAction = viewModel::doToggleFlashState,
                onTimerAction = viewModel::doToggleTimerState,
                onAutoCaptureAction = viewModel::doEnableAutoCapture,
                onDocumentsSelectionAction = viewModel::doShowDocumentSelection,
                onShowError = viewModel::doShowErrorVisibility,
                counterValue = pagesCount.value,
                callbackPreviewImageUri = lastPreviewUri.value,
                showPagesCounter = showPagesCounter.value
            )
        }
        // Composed last so feedback draws above everything else. previewOverlay must be a
        // CaptureFeedbackLayout, or the cast throws ClassCastException.
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            (previewOverlay as CaptureFeedbackLayout).PreviewOverlay()
        }
    }
}
