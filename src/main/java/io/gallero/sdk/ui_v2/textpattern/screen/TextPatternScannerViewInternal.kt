/*
 * Builds the text-pattern scanning screen in Compose. It applies the view model's palette and
 * localized strings as the theme, asks for camera permission, and then shows either the camera
 * scaffold or a permission view. Screen state comes from view model flows that are collected here:
 * UI steps, the intro and confirmation dialogs, the still bitmap and the camera controls. Camera
 * actions and dialog dismissals go back to the view model. ScaffoldBottomContent measures paddings
 * from its constraints and writes them into states held by the main composable, which the scaffold
 * and finder read when they recompose.
 */
package io.gallero.sdk.ui_v2.textpattern.screen

import android.Manifest
import android.graphics.Bitmap
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Density
import io.gallero.sdk.ui.camera.IGalleroCameraView
import io.gallero.sdk.ui_v2.common.camera.GalleroComposeCamera
import io.gallero.sdk.ui_v2.common.camera.GalleroComposeCameraViewModel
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
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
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
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.textpattern.TextPatternScanner
import io.gallero.sdk.textpattern.TextPatternScannerResult
import io.gallero.sdk.ui_v2.common.Constants
import io.gallero.sdk.ui_v2.common.TopBarMode
import io.gallero.sdk.ui_v2.common.components.GalleroCameraActionBar
import io.gallero.sdk.ui_v2.common.components.GalleroCameraPermissionView
import io.gallero.sdk.ui_v2.common.components.GalleroDialogWrapper
import io.gallero.sdk.ui_v2.common.components.GalleroScaffold
import io.gallero.sdk.ui_v2.common.components.GalleroTopBar
import io.gallero.sdk.ui_v2.common.components.getSaveAreaPadding
import io.gallero.sdk.ui_v2.common.theme.Localization
import io.gallero.sdk.ui_v2.common.theme.GalleroTheme
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.utils.keepScreenOn
import io.gallero.sdk.ui_v2.textpattern.components.ScanCompletionOverlay
import io.gallero.sdk.ui_v2.textpattern.components.TextPatternIntroductionDialog
import io.gallero.sdk.ui_v2.textpattern.configuration.TextPatternScannerScreenConfiguration
import io.gallero.sdk.ui_v2.textpattern.configuration.TextPatternScannerScreenTextLocalization

/**
 * Closing from the top bar or from the permission view does not touch the view model. Both report
 * OperationCanceledError through onTextPatternScannerClosed, and the caller decides what to do
 * next.
 */
@OptIn(ExperimentalPermissionsApi::class)
@Composable
fun TextPatternScannerViewInternal(
    modifier: Modifier = Modifier,
    enableBackNavigation: Boolean = true,
    onTextPatternScannerClosed: (Result.Failure) -> Unit = {},
    viewModel: BaseTextPatternViewModel,
) {

    // remember has no keys, so the configuration and mapped strings are read once for this
    // composition. A later change to viewModel.configuration, or a different viewModel passed in,
    // is not picked up until this composable leaves and re-enters composition.
    val configuration = remember { viewModel.configuration }
    // mappedStrings walks fields by reflection, so remembering its result avoids repeating that
    // work on every recomposition.
    val localization = remember { configuration.localization.mappedStrings() }

    // Everything below resolves palette and localized text from this provider, including the top
    // bar, the dialogs and the permission view.
    CompositionLocalProvider(
        LocalGalleroTheme provides GalleroTheme(
            palette = configuration.palette,
            localization = Localization(localization.toMutableMap())
        )
    ) {
        val context = LocalContext.current
        val isPreview = LocalInspectionMode.current
        val density = LocalDensity.current

        Box(
            modifier = modifier.keepScreenOn(viewModel.configuration.keepScreenOn),
            contentAlignment = Alignment.TopStart
        ) {
            // When enableBackNavigation is false, the handler is disabled and back presses go to
            // whichever handler is further out.
            BackHandler(enabled = enableBackNavigation) {
                viewModel.onBackPressed()
            }

            // Each collected flow is read inside this Box, so any emission recomposes this scope.
            val uiState = viewModel.uiSteps.collectAsState()
            val showIntro = viewModel.showIntroDialog.collectAsState()
            val confirmationDialog = viewModel.confirmationDialog.collectAsState()

            val backgroundColor = configuration.backgroundColor.colorOrPalette()
            // The layout counts as simple when the top bar is transparent or not in SOLID mode.
            // The flag is passed as overlayContentWithTopBar, so content may draw under the bar.
            val isTopBarSimpleLayout = configuration.topBar.backgroundColor.isTransparent()
                    || configuration.topBar.mode != TopBarMode.SOLID

            // In inspection mode, permission is treated as granted, so the preview renders the
            // camera scaffold without any permission prompt.
            val isPermissionGranted: Boolean = if (!isPreview) {
                val permissionState = rememberPermissionState(permission = Manifest.permission.CAMERA)
                val isPermissionGranted = permissionState.status.isGranted
                // Keyed on the granted flag, this effect restarts on each flip and copies the new
                // value into viewModel.permissionEnabled.
                LaunchedEffect(isPermissionGranted) {
                    viewModel.permissionEnabled.value = isPermissionGranted
                }
                // Request permission at the start of the flow
                if (permissionState.status == PermissionStatus.Denied(shouldShowRationale = false) && !LocalInspectionMode.current) {
                    // The effect runs after composition is committed, so the request is not
                    // launched from inside composition itself, and once each time this state is
                    // entered.
                    LaunchedEffect(Unit) {
                        permissionState.launchPermissionRequest()
                    }
                }
                // Returning the live status means that granting permission in the system dialog
                // recomposes this screen into the camera branch.
                permissionState.status.isGranted
            } else {
                true
            }

            if (isPermissionGranted) {
                val currentStillImage = viewModel.bitmap.collectAsState()

                // The blur animates to 10 while the view model holds a still bitmap and back to 0
                // when it is cleared. The value is applied as dp to the whole scaffold.
                val animatedBlur = animateFloatAsState(
                    targetValue = if (currentStillImage.value != null) 10f else 0f, label = "animatedBlur"
                )
                // Both hint heights start at 40.dp. ScaffoldBottomContent overwrites the bottom
                // one once its constraints are known.
                val minimumTextHintDimension =
                    remember { mutableStateOf(40.dp) }

                val minimumBottomHintDimension =
                    remember { mutableStateOf(40.dp) }

                // The padding starts at 0.dp for the first frame. It is replaced by the measured
                // value from calculateActionBarBottomPadding.
                val actionBarBottomPadding = remember { mutableStateOf(0.dp) }

                GalleroScaffold(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(color = backgroundColor)
                        .blur(animatedBlur.value.dp),
                    overlayContentWithTopBar = isTopBarSimpleLayout,
                    floatingActionBarPosition = FabPosition.Center,
                    floatingActionBarSheetPadding = actionBarBottomPadding.value,
                    backgroundColor = backgroundColor,
                    topBar = {
                        GalleroTopBar(configuration.topBar) {
                            onTextPatternScannerClosed(Result.OperationCanceledError("Canceled by user"))
                        }
                    },
                    floatingActionBar = {
                        TextPatternActionBar(
                            configuration = configuration,
                            viewModel = viewModel
                        )
                    },
                    content = { _ ->
                        ScaffoldBottomContent(
                            modifier = Modifier,
                            actionBarBottomPadding = actionBarBottomPadding,
                            minimumBottomHintDimension = minimumBottomHintDimension,
                            configuration = configuration,
                            minimumTextHintDimension = minimumTextHintDimension,
                            viewModel = viewModel,
                            backgroundColor = backgroundColor,
                            isPreview = isPreview,
                            density = density,
                            currentStillImageBitmap = currentStillImage
                        )

                    }
                )

                // The success overlay is drawn only when the confirmation alert is disabled and
                // the state is Presentation or Success. With the alert enabled, this overlay is
                // never shown.
                if (
                    !configuration.confirmationAlertDialogEnabled &&
                    (uiState.value is BaseTextPatternViewModel.TextPatternState.Presentation ||
                            uiState.value is BaseTextPatternViewModel.TextPatternState.Success)
                ) {
                    ScanCompletionOverlay(configuration.successOverlay)
                }
                // The wrapper receives whatever dialog the confirmationDialog flow currently holds
                // and is inset 16dp at the sides and 56dp at the bottom.
                GalleroDialogWrapper(
                    modifier = Modifier
                        .padding(horizontal = 16.dp)
                        .padding(bottom = 56.dp),
                    dialog = confirmationDialog.value
                )
                // Visibility follows the collected showIntroDialog state. Dismissal is reported to
                // viewModel.onIntroDialogDismiss.
                TextPatternIntroductionDialog(
                    showIntroDialog = showIntro,
                    config = configuration.introScreen
                ) {
                    viewModel.onIntroDialogDismiss()
                }

            } else {
                // This view is shown whenever permission is not granted, including after a denial.
                GalleroCameraPermissionView(
                    modifier = Modifier.fillMaxSize(),
                    permissionConfig = configuration.cameraPermission,
                ) {
                    onTextPatternScannerClosed(
                        Result.OperationCanceledError("Canceled by user")
                    )
                }
            }

        }
    }
}

/**
 * Portrait constraints (maxHeight > maxWidth) use 96dp and others use 16dp; the bottom safe-area
 * inset is then added. For example, a portrait screen with a 24dp bottom inset gives 120dp.
 */
@Composable
private fun BoxWithConstraintsScope.calculateActionBarBottomPadding(): Dp {
    val verticalPaddingDp = if (maxHeight > maxWidth) 96.dp else 16.dp
    val density = LocalDensity.current
    // The value is converted to px and back with the same density, so it stays in dp.
    val verticalPaddingPx =
        with(density) { verticalPaddingDp.toPx().toDp() }
    return verticalPaddingPx + getSaveAreaPadding(
        bottom = true
    ).calculateBottomPadding()
}

/**
 * The bottom hint height is bottomGuidanceMaxSize scaled by the height-to-width ratio, capped at
 * bottomGuidanceMaxSize and raised to at least bottomGuidanceMinSize. A ratio of 2 gives twice the
 * max, which is capped back to the max. A ratio of 0.5 gives half the max, which is raised to the
 * min if it falls below it.
 */
@Composable
private fun BoxWithConstraintsScope.calculateBottomHintMinSize() = max(
    Constants.Ui.bottomGuidanceMinSize,
    min(
        Constants.Ui.bottomGuidanceMaxSize,
        Constants.Ui.bottomGuidanceMaxSize * (maxHeight / maxWidth)
    )
)

/**
 * The bar is boxed to the fixed Constants.Ui.actionBarHeight. The finder's safe-area inset adds
 * that same height, so both must stay in step.
 */
@Composable
private fun TextPatternActionBar(
    modifier: Modifier = Modifier,
    configuration: TextPatternScannerScreenConfiguration,
    viewModel: BaseTextPatternViewModel
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier.Companion.height(
                Constants.Ui.actionBarHeight
            ),
            contentAlignment = Alignment.TopStart,
            propagateMinConstraints = false
        ) {
            // Flash, zoom and camera module come from view model flows collected here. Every
            // action the bar raises is forwarded to viewModel.onAction.
            GalleroCameraActionBar(
                config = configuration.actionBar,
                flashEnabled = viewModel.torchEnabled.collectAsState(),
                flashButtonEnabled = viewModel.flashButtonEnabled.collectAsState(),
                zoomState = viewModel.zoomFactorUi.collectAsState(),
                cameraModule = viewModel.cameraModule.collectAsState(),
                onAction = { action -> viewModel.onAction(action) }
            )
        }
    }
}

/**
 * The camera with its finder; over it the word boxes read and the frame held while a result
 * shows. Measures the action bar's padding and the bottom hint's height for the scaffold.
 */
@Composable
private fun ScaffoldBottomContent(
    modifier: Modifier,
    actionBarBottomPadding: MutableState<Dp>,
    minimumBottomHintDimension: MutableState<Dp>,
    configuration: TextPatternScannerScreenConfiguration,
    minimumTextHintDimension: MutableState<Dp>,
    viewModel: BaseTextPatternViewModel,
    backgroundColor: Color,
    isPreview: Boolean,
    density: Density,
    currentStillImageBitmap: State<Bitmap?>,
) = BoxWithConstraints(modifier) {
    // These writes happen during composition into states owned by the caller. GalleroScaffold
    // reads actionBarBottomPadding, so a new value takes effect on the caller's next
    // recomposition. Writing an equal value does not invalidate anything under the default
    // structural-equality policy.
    actionBarBottomPadding.value = calculateActionBarBottomPadding()
    minimumBottomHintDimension.value = calculateBottomHintMinSize()
    GalleroComposeCamera(
        viewModelProvider = remember<() -> GalleroComposeCameraViewModel>(viewModel) { { viewModel } },
        cameraBackgroundColor = backgroundColor,
        finderConfiguration = configuration.viewFinder.toFinder(
            topContentHeight = minimumTextHintDimension.value,
            bottomContentHeight = minimumBottomHintDimension.value,
            aspectRatio = viewModel.aspectRatio,
            safeAreaInsets = PaddingValues(bottom = actionBarBottomPadding.value + Constants.Ui.actionBarHeight),
        ),
        cameraArOverlay = { WordBoxesAndImageContent(configuration, viewModel, density, currentStillImageBitmap) },
        onViewCreated = remember(isPreview, viewModel) {
            { camera: IGalleroCameraView -> if (!isPreview) viewModel.registerFrameHandlers(camera) }
        },
    )
}

/**
 * The preview drives the screen with a StubTextPatternViewModel and a scanner whose run always
 * returns UnknownError. It accepts any configuration and returns defaults.
 */
@Preview
@Composable
private fun PreviewSingleMode() {
    val config = TextPatternScannerScreenConfiguration()
    val scanner: TextPatternScanner = object : TextPatternScanner {
        override fun copyCurrentConfiguration(): io.gallero.sdk.textpattern.TextPatternScannerConfiguration {
            return io.gallero.sdk.textpattern.TextPatternScannerConfiguration()
        }

        override fun setConfiguration(configuration: io.gallero.sdk.textpattern.TextPatternScannerConfiguration): Result<Unit> {
            return Result.Success.UNIT
        }

        override fun run(image: ImageRef): Result<TextPatternScannerResult> {
            return Result.UnknownError("Not implemented")
        }

        fun cleanRecognitionQueue() {

        }
    }
    val viewModel = StubTextPatternViewModel(config, scanner)
    TextPatternScannerViewInternal(viewModel = viewModel)
}

/**
 * Only fields declared directly on TextPatternScannerScreenTextLocalization are read. Each field
 * whose type is String becomes an entry keyed by the field's name, and fields of other types are
 * skipped.
 */
fun TextPatternScannerScreenTextLocalization.mappedStrings(): Map<String, String> {
    val entries: MutableMap<String, String> = mutableMapOf()
    TextPatternScannerScreenTextLocalization::class.java.declaredFields.forEach { field ->
        field.isAccessible = true
        if (field.type == String::class.java) {
            entries[field.name] = field.get(this) as String
        }
        // Access is closed again after each read, leaving the field as it was before.
        field.isAccessible = false
    }
    return entries
}
