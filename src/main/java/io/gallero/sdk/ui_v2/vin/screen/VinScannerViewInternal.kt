/*
 * Builds the VIN scanner screen in Compose. It wraps everything in a theme made from the view
 * model's configuration, checks the camera permission, and then shows either the camera scaffold
 * or a permission view. The scaffold holds the top bar, the floating action bar, the camera with
 * its overlay, the completion overlay, the confirmation dialog and the intro dialog. Screen state
 * comes from the view model's flows collected as Compose state, and user actions go back through
 * onAction, onBackPressed and onIntroDialogDismiss. The overlay content writes measured sizes into
 * state holders owned by the outer composable, which feed both the scaffold and the camera finder.
 */
package io.gallero.sdk.ui_v2.vin.screen

import android.Manifest
import android.graphics.Bitmap
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Density
import io.gallero.sdk.ui.camera.IGalleroCameraView
import io.gallero.sdk.ui_v2.common.camera.GalleroComposeCamera
import io.gallero.sdk.ui_v2.common.camera.GalleroComposeCameraViewModel
import io.gallero.sdk.ui_v2.common.components.GalleroTopBar
import io.gallero.sdk.ui_v2.common.components.toFinder
import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.FabPosition
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.max
import androidx.compose.ui.unit.min
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.PermissionStatus
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.rememberPermissionState
import io.gallero.common.Result
import io.gallero.sdk.ui_v2.common.Constants
import io.gallero.sdk.ui_v2.common.TopBarMode
import io.gallero.sdk.ui_v2.common.components.GalleroCameraActionBar
import io.gallero.sdk.ui_v2.common.components.GalleroDialogWrapper
import io.gallero.sdk.ui_v2.common.components.GalleroScaffold
import io.gallero.sdk.ui_v2.common.components.getSaveAreaPadding
import io.gallero.sdk.ui_v2.common.components.GalleroCameraPermissionView
import io.gallero.sdk.ui_v2.common.theme.Localization
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.theme.GalleroTheme
import io.gallero.sdk.ui_v2.common.utils.keepScreenOn
import io.gallero.sdk.ui_v2.vin.components.ScanCompletionOverlay
import io.gallero.sdk.ui_v2.vin.components.VinIntroductionDialog
import io.gallero.sdk.ui_v2.vin.configuration.VinScannerScreenConfiguration
import io.gallero.sdk.ui_v2.vin.configuration.VinScannerScreenTextLocalization
import io.gallero.sdk.vin.GalleroSdkVinScanner
import io.gallero.sdk.vin.VinScanner

/**
 * Entry composable for the scanner. enableBackNavigation turns the system back handler on or off,
 * and onVinScannerClosed receives an OperationCanceledError when the user closes the screen from
 * the top bar or from the permission view.
 */
@OptIn(ExperimentalPermissionsApi::class)
@Composable
internal fun VinScannerViewInternal(
    modifier: Modifier = Modifier,
    enableBackNavigation: Boolean = true,
    onVinScannerClosed: (Result.Failure) -> Unit = {},
    viewModel: BaseVinViewModel,
) {
    // These remember calls have no keys, so the configuration and its strings are read once at
    // first composition; later changes to viewModel.configuration are not seen while this stays
    // composed.
    val configuration = remember { viewModel.configuration }
    // The theme's Localization gets its own mutable copy of the strings gathered by reflection in
    // mappedStrings.
    val strings = remember { configuration.localization.mappedStrings() }
    CompositionLocalProvider(
        LocalGalleroTheme provides
            GalleroTheme(
                palette = configuration.palette,
                localization = Localization(strings.toMutableMap()),
            )
    ) {
        val context = LocalContext.current
        val isPreview = LocalInspectionMode.current
        val density = LocalDensity.current

        Box(
            modifier = modifier.keepScreenOn(viewModel.configuration.keepScreenOn),
            contentAlignment = Alignment.TopStart,
        ) {
            // When enableBackNavigation is false this handler is disabled, and back presses go to
            // whatever handler sits below it.
            BackHandler(enabled = enableBackNavigation) {
                viewModel.onBackPressed()
            }

            // collectAsState without an initial value takes the flow's current value, so these are
            // state flows on the view model; each emission recomposes their readers.
            val uiState by viewModel.uiSteps.collectAsState()
            val showIntroDialog = viewModel.showIntroDialog.collectAsState()
            val confirmationAlertState by viewModel.confirmationDialog.collectAsState()
            val backgroundColor = configuration.backgroundColor.colorOrPalette()
            // The content is drawn under the top bar when the bar's background is transparent or
            // its mode is anything but SOLID.
            val areTopBarColorsTransparent = configuration.topBar.backgroundColor.isTransparent() ||
                    configuration.topBar.mode != TopBarMode.SOLID
            // In inspection mode the permission counts as granted, so previews render the camera
            // branch without a permission request.
            val cameraPermissionGranted = if (!isPreview) {
                val cameraPermissionState = rememberPermissionState(Manifest.permission.CAMERA)
                // Keyed on the grant flag, this effect runs at first composition and again on each
                // change, keeping viewModel.permissionEnabled in step with the system state.
                LaunchedEffect(cameraPermissionState.status.isGranted) {
                    viewModel.permissionEnabled.value = cameraPermissionState.status.isGranted
                }

                // This matches only a denial where shouldShowRationale is false; a denial that
                // asks for a rationale launches no request and leaves the permission view on
                // screen.
                if (cameraPermissionState.status == PermissionStatus.Denied(false)) {
                    if (!LocalInspectionMode.current) {
                        // A permission request cannot be launched during composition itself, so it
                        // runs in an effect, once each time this state is entered.
                        LaunchedEffect(Unit) {
                            cameraPermissionState.launchPermissionRequest()
                        }
                    }
                }

                cameraPermissionState.status.isGranted
            } else {
                true
            }

            if (cameraPermissionGranted) {
                val bitmap by viewModel.bitmap.collectAsState()
                // A non-null bitmap means a captured frame is being shown, and the screen's blur
                // radius then animates from 0 to 10 dp and back when it clears.
                val blurScreen = bitmap != null
                val animatedBlur by animateFloatAsState(
                    if (blurScreen) 10f else 0f,
                    label = "animatedBlur",
                )
                // These holders are hoisted here so the scaffold's action bar padding and the
                // finder can read values that VinScannerOverlayContent writes while it composes.
                // cameraHint is never written and stays 40 dp.
                val cameraHint = remember { mutableStateOf(40.dp) }
                val bottomHint = remember { mutableStateOf(40.dp) }
                val actionBarBottomPadding = remember { mutableStateOf(0.dp) }

                GalleroScaffold(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(backgroundColor)
                        .blur(radius = animatedBlur.dp),
                    topBar = {
                        GalleroTopBar(configuration.topBar) {
                            // Closing from the top bar reports the same cancellation as closing
                            // the permission view.
                            onVinScannerClosed(Result.OperationCanceledError("Canceled by user"))
                        }
                    },
                    overlayContentWithTopBar = areTopBarColorsTransparent,
                    floatingActionBar = {
                        VinActionBar(
                            configuration = configuration,
                            viewModel = viewModel,
                        )
                    },
                    floatingActionBarPosition = FabPosition.Center,
                    floatingActionBarSheetPadding = actionBarBottomPadding.value,
                    backgroundColor = backgroundColor,
                    content = {
                        VinScannerOverlayContent(
                            modifier = Modifier,
                            actionBarBottomPadding = actionBarBottomPadding,
                            bottomHintMinSize = bottomHint,
                            configuration = configuration,
                            cameraHintMinSize = cameraHint,
                            viewModel = viewModel,
                            backgroundColor = backgroundColor,
                            isPreview = isPreview,
                            density = density,
                            bitmap = bitmap,
                        )
                    },
                )

                // The completion overlay is used only when the confirmation dialog is turned off,
                // and only while the state is Presentation or Success; otherwise the dialog
                // wrapper below shows the result.
                if (!configuration.confirmationAlertDialogEnabled && (uiState is BaseVinViewModel.VinState.Presentation || uiState is BaseVinViewModel.VinState.Success)) {
                    ScanCompletionOverlay(
                        completionOverlay = configuration.successOverlay,
                    )
                }

                // It comes after the scaffold in the Box, so it draws above it, with 56 dp kept
                // clear at the bottom.
                GalleroDialogWrapper(
                    dialog = confirmationAlertState,
                    modifier = Modifier
                        .padding(horizontal = 16.dp)
                        .padding(bottom = 56.dp)
                )

                // The State object itself is passed, not its value, so the dialog reads the
                // current flag wherever it needs it.
                VinIntroductionDialog(
                    showIntroDialog = showIntroDialog,
                    config = configuration.introScreen,
                    onIntroDialogDismiss = { viewModel.onIntroDialogDismiss() },
                )
            } else {
                GalleroCameraPermissionView(
                    modifier = Modifier.fillMaxSize(),
                    permissionConfig = configuration.cameraPermission,
                    onClose = {
                        onVinScannerClosed(
                            Result.OperationCanceledError("Canceled by user")
                        )
                    }
                )
            }
        }
    }
}

/**
 * Portrait (height greater than width) gives 96 dp and any other shape gives 16 dp, plus the
 * safe-area bottom inset. For example, an 800×400 dp box with a 24 dp inset gives 96 + 24 = 120
 * dp. The toPx().toDp() round trip uses the same density, so it returns the same dp.
 */
@Composable
private fun BoxWithConstraintsScope.calculateActionBarBottomPadding(): Dp {
    val bottomPadding = if (maxHeight > maxWidth) 96.dp else 16.dp
    val density = LocalDensity.current
    return with(density) {
        bottomPadding.toPx().toDp()
    } + getSaveAreaPadding().calculateBottomPadding()
}

/**
 * Dividing Dp by Dp gives a plain ratio that scales the maximum hint size, and the result is
 * clamped between the min and max constants. A ratio of 1 or more always gives the maximum. A
 * landscape ratio of 0.5 gives half the maximum, but never less than the minimum.
 */
@Composable
private fun BoxWithConstraintsScope.calculateBottomHintMinSize() = run {
    val ratio = maxHeight / maxWidth
    val scaledMax = Constants.Ui.bottomGuidanceMaxSize * ratio
    max(
        Constants.Ui.bottomGuidanceMinSize,
        min(Constants.Ui.bottomGuidanceMaxSize, scaledMax)
    )
}

/**
 * Fixed-height action bar. It collects the torch, flash, zoom and camera-module flows and passes
 * them on as State objects. Every button action is sent unchanged to viewModel.onAction.
 */
@Composable
private fun VinActionBar(
    modifier: Modifier = Modifier, configuration: VinScannerScreenConfiguration, viewModel: BaseVinViewModel,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier.height(
                Constants.Ui.actionBarHeight,
            ),
            contentAlignment = Alignment.TopStart,
        ) {
            // Draw ActionBar
            val actionBar = configuration.actionBar
            val torchAvailable = viewModel.torchEnabled.collectAsState()
            val flashOptionsAvailable = viewModel.flashButtonEnabled.collectAsState()
            val currentZoomFactor = viewModel.zoomFactorUi.collectAsState()
            val currentCameraModule = viewModel.cameraModule.collectAsState()

            GalleroCameraActionBar(
                config = actionBar, flashEnabled = torchAvailable, cameraModule = currentCameraModule,
                flashButtonEnabled = flashOptionsAvailable, zoomState = currentZoomFactor,
            ) { action ->
                viewModel.onAction(action)
            }
        }
    }
}

/**
 * The camera with its finder; over it the word boxes read and the frame held while a result
 * shows. Measures the action bar's padding and the bottom hint's height for the scaffold.
 */
@Composable
private fun VinScannerOverlayContent(
    modifier: Modifier,
    actionBarBottomPadding: MutableState<Dp>,
    bottomHintMinSize: MutableState<Dp>,
    configuration: VinScannerScreenConfiguration,
    cameraHintMinSize: MutableState<Dp>,
    viewModel: BaseVinViewModel,
    backgroundColor: Color,
    isPreview: Boolean,
    density: Density,
    bitmap: Bitmap?,
) = BoxWithConstraints(modifier) {
    // These writes happen during composition. mutableStateOf compares by equality, so the parent
    // scaffold recomposes only when the measured size actually changes.
    actionBarBottomPadding.value = calculateActionBarBottomPadding()
    bottomHintMinSize.value = calculateBottomHintMinSize()
    // Wrapping the bitmap lets the overlay lambda read the latest frame without that lambda being
    // rebuilt.
    val bitmapState = rememberUpdatedState(bitmap)
    // The provider lambda is remembered per view model so its identity stays stable across
    // recompositions. The finder's bottom inset adds the action bar's height to its padding so the
    // frame stays clear of the floating bar. VinScannerViewInternalBody returns a composable that
    // is invoked right away. Frame handlers are registered only outside preview.
    GalleroComposeCamera(
        viewModelProvider = remember<() -> GalleroComposeCameraViewModel>(viewModel) { { viewModel } },
        cameraBackgroundColor = backgroundColor,
        finderConfiguration = configuration.viewFinder.toFinder(
            topContentHeight = cameraHintMinSize.value,
            bottomContentHeight = bottomHintMinSize.value,
            aspectRatio = viewModel.aspectRatio,
            safeAreaInsets = PaddingValues(bottom = actionBarBottomPadding.value + Constants.Ui.actionBarHeight),
        ),
        cameraArOverlay = { VinScannerViewInternalBody(configuration, viewModel, density, bitmapState)() },
        onViewCreated = remember(isPreview, viewModel) {
            { camera: IGalleroCameraView -> if (!isPreview) viewModel.registerFrameHandlers(camera) }
        },
    )
}

/**
 * The preview creates a real scanner; getOrNull()!! throws if creation returns a failure, so the
 * preview cannot render then.
 */
@Preview(showBackground = true)
@Composable
fun PreviewSingleMode() {
    val configuration = VinScannerScreenConfiguration()

    val previewModels: VinScanner =
        GalleroSdkVinScanner.create().getOrNull()!!

    VinScannerViewInternal(
        viewModel = StubVinViewModel(configuration = configuration, vinScanner = previewModels)
    )
}

// Maps every String field of the localization to its field name.
fun VinScannerScreenTextLocalization.mappedStrings(): Map<String, String> {
    // Only fields declared directly on VinScannerScreenTextLocalization are read, not inherited
    // ones. Keys are the Java field names, so each key is unique. A String field holding null
    // makes the cast throw.
    val map = mutableMapOf<String, String>()
    VinScannerScreenTextLocalization::class.java.declaredFields.forEach { field ->
        field.isAccessible = true
        if (field.type == String::class.java) {
            map[field.name] = field.get(this) as String
        }
        // Access is turned off again after each field is read, but only when the read did not
        // throw.
        field.isAccessible = false
    }
    return map
}
