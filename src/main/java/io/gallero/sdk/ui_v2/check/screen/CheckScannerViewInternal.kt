/*
 * Builds the check-scanning screen in Jetpack Compose. It reads the view model's configuration
 * once and puts its palette and reflected localization strings into the theme composition local.
 * Depending on camera permission, it then shows either the permission view or the scanner
 * scaffold. The scanner path stacks the scaffold content and floating camera action bar, a success
 * overlay, an alert dialog wrapper and the introduction dialog, each driven by StateFlows
 * collected from BaseCheckScannerViewModel. Helpers below map a scanning step to guidance text,
 * size the action bar gap and bottom hint from layout constraints, and draw a rotating gradient
 * sweep around the finder rectangle.
 */
package io.gallero.sdk.ui_v2.check.screen

import android.Manifest
import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.animateFloat
import androidx.compose.foundation.background
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.FabPosition
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpRect
import androidx.compose.ui.unit.dp
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.PermissionStatus
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.rememberPermissionState
import io.gallero.common.Result
import io.gallero.sdk.check.CheckMagneticInkStripScanningStatus
import io.gallero.sdk.documentscanner.DocumentDetectionStatus
import io.gallero.sdk.ui_v2.check.components.CheckIntroductionDialog
import io.gallero.sdk.ui_v2.check.components.ScanCompletionOverlay
import io.gallero.sdk.ui_v2.check.configuration.CheckScannerScreenConfiguration
import io.gallero.sdk.ui_v2.check.configuration.CheckScannerScreenTextLocalization
import io.gallero.sdk.ui_v2.check.configuration.CheckScanningProgressConfiguration
import io.gallero.sdk.ui_v2.common.Constants
import io.gallero.sdk.ui_v2.common.TopBarMode
import io.gallero.sdk.ui_v2.common.components.GalleroCameraActionBar
import io.gallero.sdk.ui_v2.common.components.GalleroCameraPermissionView
import io.gallero.sdk.ui_v2.common.components.GalleroDialogWrapper
import io.gallero.sdk.ui_v2.common.components.GalleroScaffold
import io.gallero.sdk.ui_v2.common.components.getSaveAreaPadding
import io.gallero.sdk.ui_v2.common.theme.Localization
import io.gallero.sdk.ui_v2.common.theme.GalleroTheme
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.utils.keepScreenOn
import io.gallero.sdk.ui_v2.common.utils.textValue
import java.util.LinkedHashMap

/**
 * Base composable, that displays Check Scanner screen.
 */
@OptIn(ExperimentalPermissionsApi::class)
@Composable
internal fun CheckScannerViewInternal(
    modifier: Modifier = Modifier,
    enableBackNavigation: Boolean = true,
    onCheckScannerClosed: (Result.Failure) -> Unit = {},
    viewModel: BaseCheckScannerViewModel
) {
    // remember has no key here, so config and the strings below are computed only on first
    // composition; a later viewModel with a different configuration would not change them.
    val config = remember { viewModel.configuration }
    // Keys are the String field names of the localization object, found by reflection in
    // mappedStrings at the end of this file.
    val strings = remember { config.localization.mappedStrings() }

    // The theme's Localization gets its own mutable copy of the map, so changes there do not write
    // back into the remembered strings.
    CompositionLocalProvider(
        LocalGalleroTheme provides GalleroTheme(
            palette = config.palette,
            localization = Localization(strings.toMutableMap())
        ),
    ) {
        val context = LocalContext.current
        val isInPreview = LocalInspectionMode.current
        // currentStep is kept as State and passed down unread; it is read directly only for the
        // success check further below, so that read recomposes this scope when the step changes.
        val currentStep = viewModel.uiSteps.collectAsState()

        val screenModifier = modifier
            .keepScreenOn(config.keepScreenOn)
        Box(
            modifier = screenModifier,
            contentAlignment = Alignment.TopStart
        ) {

            val scope = rememberCoroutineScope()

            // Only when enableBackNavigation is true does this handler take the back press and
            // pass it to onBackPressed; otherwise the press goes to whatever other back handlers
            // are registered.
            BackHandler(enableBackNavigation) {
                viewModel.onBackPressed()
            }

            val backgroundColor = config.backgroundColor.colorOrPalette()
            // The top bar overlays the content when its background is transparent or its mode is
            // anything but SOLID; the result is passed to the scaffold as
            // overlayContentWithTopBar.
            val isTransparentTopBarMode = config.topBar.backgroundColor.isTransparent() ||
                    config.topBar.mode != TopBarMode.SOLID

            // In preview the whole permission flow is skipped and the flag stays true, so the
            // scanner layout renders without a camera permission.
            var permissionGranted = true
            if (!isInPreview) {
                val cameraPermissionState = rememberPermissionState(Manifest.permission.CAMERA)

                // Keyed on the granted flag, so the effect reruns on each grant change and mirrors
                // the current value into the view model.
                LaunchedEffect(cameraPermissionState.status.isGranted) {
                    viewModel.permissionEnabled.value = cameraPermissionState.status.isGranted
                }

                // Matches only a denied status whose shouldShowRationale is false; when a
                // rationale should be shown, no request is launched automatically and the
                // permission view below is shown instead.
                if (cameraPermissionState.status == PermissionStatus.Denied(false)) {
                    if (!LocalInspectionMode.current) {
                        // The effect runs after the composition is applied, so the system dialog
                        // is never launched from inside composition, and once each time this
                        // state is entered.
                        LaunchedEffect(Unit) {
                            cameraPermissionState.launchPermissionRequest()
                        }
                    }
                }
                // The branch below is chosen from this flag; until the user grants the permission,
                // the permission view is shown.
                permissionGranted = cameraPermissionState.status.isGranted
            }

            if (permissionGranted) {

                val bitmap = viewModel.bitmap.collectAsState()
                // Blur follows whether a bitmap is present: a non-null bitmap animates the target
                // to 20f, blurring the scaffold by 20.dp behind the overlays, and a null bitmap
                // returns it to 0.
                val blur by animateFloatAsState(
                    targetValue = if (bitmap.value == null) 0f else 20f,
                    label = "animatedBlur"
                )
                // These sizes start at 40.dp and are passed to the content as MutableState, so it
                // can write them and later compositions read the new values.
                val topHintMinSize =
                    remember { mutableStateOf(40.dp) }

                val bottomHintMinSize =
                    remember { mutableStateOf(40.dp) }

                // Read through .value as floatingActionBarSheetPadding, so a write to this state
                // moves the floating action bar on the next composition.
                val actionBarBottomGap =
                    remember { mutableStateOf(0.dp) }

                val density = LocalDensity.current
                GalleroScaffold(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(backgroundColor)
                        .blur(blur.dp),
                    overlayContentWithTopBar = isTransparentTopBarMode,
                    content = { paddingValues ->
                        CheckScannerViewInternalContent(
                            paddingValues, actionBarBottomGap, bottomHintMinSize, config, topHintMinSize,
                            viewModel, backgroundColor, isInPreview, currentStep, context, bitmap, density,
                        )
                    },
                    floatingActionBar = {
                        CheckActionBar(
                            modifier = Modifier.fillMaxWidth(),
                            configuration = config,
                            viewModel = viewModel
                        )
                    },
                    floatingActionBarPosition = FabPosition.Center,
                    floatingActionBarSheetPadding = actionBarBottomGap.value,
                    backgroundColor = backgroundColor,
                )

                // Drawn after the scaffold inside the same Box, so the overlay stacks above it; it
                // appears only while the step is Success, and the warning is always off.
                val state = currentStep.value
                if (state is BaseCheckScannerViewModel.CheckScanningState.Success) {
                    val overlayConfig = config.successOverlay
                    ScanCompletionOverlay(
                        completionOverlay = overlayConfig,
                        showWarning = false
                    )
                }

                // The wrapper is padded 16.dp at the sides and 56.dp at the bottom; which dialog
                // it shows depends entirely on the view model's alertDialog value.
                val alertDialogState = viewModel.alertDialog.collectAsState().value
                GalleroDialogWrapper(
                    modifier = Modifier
                        .padding(horizontal = 16.dp)
                        .padding(bottom = 56.dp),
                    dialog = alertDialogState
                )

                // Passed as State rather than a plain value, so the dialog itself reads visibility
                // changes.
                val showIntroDialog = viewModel.showIntroDialog.collectAsState()
                val introScreenConfig = config.introScreen
                CheckIntroductionDialog(
                    showIntroDialog,
                    introScreenConfig,
                    onIntroDialogDismiss = { viewModel.onIntroDialogDismiss() }
                )

            } else {
                // The permission view fills the screen, and its close callback
                // reports a cancellation rather than an error.
                val cameraPermissionConfig = config.cameraPermission
                // Closing here reports an OperationCanceledError with the text "Canceled by user"
                // through onCheckScannerClosed.
                GalleroCameraPermissionView(
                    modifier = Modifier.fillMaxSize(),
                    permissionConfig = cameraPermissionConfig,
                    bottomContentPadding = 0.dp,
                    onClose = { onCheckScannerClosed(Result.OperationCanceledError("Canceled by user")) }
                )
            }
        }
    }
}

@Composable
internal fun BoxWithConstraintsScope.calculateActionBarBottomPadding(): Dp {
    // Portrait (height greater than width) uses 96.dp, anything else 16.dp; for example, 360x640
    // dp gives 96.dp plus the bottom safe-area inset.
    val verticalOffset = if (maxHeight > maxWidth) {
        96.dp
    } else {
        16.dp
    }
    val scaledOffset = with(LocalDensity.current) { verticalOffset.toPx().toDp() }
    // Adds the bottom inset from getSaveAreaPadding to the orientation offset.
    val safeAreaOffset = getSaveAreaPadding(
        top = true
    ).calculateBottomPadding()
    return scaledOffset + safeAreaOffset
}

@Composable
internal fun BoxWithConstraintsScope.calculateBottomHintMinSize(): Dp {
    val minDimension = Constants.Ui.bottomGuidanceMinSize
    val maxDimension = Constants.Ui.bottomGuidanceMaxSize

    // Example: a 640x360 dp landscape box gives a ratio of 0.5625, so adjustedHeight is 0.5625
    // times the maximum and the clamps below decide the result; in portrait the ratio exceeds 1,
    // so the cap returns the maximum. A zero maxWidth with positive height gives an infinite
    // ratio, which the cap also turns into the maximum. From here the local maxHeight shadows the
    // scope's property.
    val aspectRatio = maxHeight.value / maxWidth.value
    val adjustedHeight = Dp(maxDimension.value * aspectRatio)

    // Scale the maximum size by the screen's aspect ratio, capped at maxDimension.
    val maxHeight = minOf(maxDimension, adjustedHeight)

    // Never go below minDimension.
    return maxOf(minDimension, maxHeight)
}

@Composable
internal fun getUserGuidanceString(
    step: BaseCheckScannerViewModel.CheckScanningState,
    config: CheckScannerScreenConfiguration
): String? {
    // Initial shows the guidance title, Capturing and Processing share the progress text, and any
    // state not listed returns null.
    return when (step) {
        is BaseCheckScannerViewModel.CheckScanningState.Initial -> config.scanStatusUserGuidance.title.text.textValue()

        is BaseCheckScannerViewModel.CheckScanningState.Capturing -> config.scanStatusUserGuidance.statesTitles.scanningProgress.textValue()
        is BaseCheckScannerViewModel.CheckScanningState.Processing -> config.scanStatusUserGuidance.statesTitles.scanningProgress.textValue()

        is BaseCheckScannerViewModel.CheckScanningState.Scanning -> when (step.detectionStatus) {
            // Detection problems take priority: only a detection status other than these three
            // falls through to the ink strip status.
            DocumentDetectionStatus.OK_BUT_TOO_SMALL -> config.scanStatusUserGuidance.statesTitles.tooSmall.textValue()
            DocumentDetectionStatus.OK_BUT_BAD_ANGLES -> config.scanStatusUserGuidance.statesTitles.badPerspective.textValue()
            DocumentDetectionStatus.OK_BUT_TOO_DARK -> config.scanStatusUserGuidance.statesTitles.tooDark.textValue()
            else -> when (step.cardStatus) {
                CheckMagneticInkStripScanningStatus.ERROR_NOTHING_FOUND -> config.scanStatusUserGuidance.statesTitles.noCheckFound.textValue()
                // SUCCESS and INCOMPLETE_VALIDATION both keep showing the progress text.
                CheckMagneticInkStripScanningStatus.SUCCESS -> config.scanStatusUserGuidance.statesTitles.scanningProgress.textValue()
                CheckMagneticInkStripScanningStatus.INCOMPLETE_VALIDATION -> config.scanStatusUserGuidance.statesTitles.scanningProgress.textValue()
            }
        }

        else -> null
    }
}

@Composable
internal fun CheckExampleLayout() {
    // The example image is centered inside 16.dp horizontal and 8.dp vertical padding, and it
    // receives this scope's constraints as its receiver.
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        contentAlignment = Alignment.Center
    ) {
        checkExampleImage()
    }
}

@Composable
internal fun ProgressAnimationLayout(
    config: CheckScanningProgressConfiguration,
    showPolygon: Boolean,
    finder: DpRect,
    fatness: Dp,
    cornerRadius: Dp
) {
    // progress runs linearly from 0 to 1 over animationDuration milliseconds, then jumps back to 0
    // and starts again without end.
    val infiniteTransition = rememberInfiniteTransition(label = "progress_infinite")
    val progress = infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(config.animationDuration, easing = LinearEasing)
        ),
        label = "progress_float"
    )

    // A new Path is made on each composition and reset on each draw, so redraws never add segments
    // to an old outline.
    val path = Path()
    val density = LocalDensity.current
    val progressColor = config.progressColor.colorOrPalette()

    Canvas(modifier = Modifier.fillMaxSize().blur(2.dp)) {
        val width = this.size.width
        val height = this.size.height
        val fatPx = fatness.toPx()
        // Each side moves outward by half the stroke width, so the centered stroke's inner edge
        // lies on the finder edge; for example, 4.dp at density 2 gives 8px, and a top of 100.dp
        // becomes 200 - 4 = 196px.
        val top = finder.top.toPx() - fatPx / 2
        val bottom = finder.bottom.toPx() + fatPx / 2
        val start = finder.left.toPx() - fatPx / 2
        val end = finder.right.toPx() + fatPx / 2

        // The center of the widened rectangle serves as both the gradient center and the rotation
        // pivot, so the sweep turns in place.
        val centerRect = Offset((start + end) / 2, (top + bottom) / 2)
        // The sweep runs from transparent to the progress color around the center, giving a bright
        // edge that fades behind it as it rotates.
        val brush =
            Brush.sweepGradient(
                listOf(Color.Transparent, progressColor),
                center = centerRect
            )

        path.reset()
        path.moveTo(start, top)
        path.lineTo(end, top)
        path.lineTo(end, bottom)
        path.lineTo(start, bottom)
        path.lineTo(start, top)
        path.close()

        // The outline is built even when hidden; nothing is drawn unless showPolygon is true.
        if (!showPolygon) return@Canvas
        drawIntoCanvas {
            // The separate layer limits the SrcIn blend to this layer: the black stroke acts as a
            // mask, and the gradient circle stays only where stroke pixels exist.
            it.saveLayer(
                bounds = Rect(0f, 0f, width, height),
                paint = Paint()
            )
            try {
                this.drawPath(
                    path = path,
                    color = Color.Black,
                    style = Stroke(
                        width = fatPx,
                        cap = StrokeCap.Round,
                        pathEffect = PathEffect.cornerPathEffect(cornerRadius.toPx())
                    )
                )
                this.withTransform(
                    {
                        // The angle is 360 times progress; for example, progress 0.25 rotates the
                        // gradient 90 degrees about the finder center.
                        rotate(
                            degrees = 360f * progress.value,
                            pivot = centerRect
                        )
                    }
                ) {
                    // A radius equal to the canvas width makes the gradient disc reach well beyond
                    // the finder outline, so the mask, not the circle edge, gives the visible
                    // shape.
                    drawCircle(
                        brush = brush,
                        radius = width,
                        center = centerRect,
                        blendMode = BlendMode.Companion.SrcIn
                    )
                }
            } finally {
                // Each saveLayer is paired with this restore, even when a draw call throws.
                it.restore()
            }
        }
    }
}

@Composable
private fun CheckActionBar(
    modifier: Modifier = Modifier,
    configuration: CheckScannerScreenConfiguration,
    viewModel: BaseCheckScannerViewModel,
) {
    // The action bar sits in a box of fixed actionBarHeight, centered horizontally. It gets torch,
    // flash button, zoom and camera module as collected State, and every user action goes to
    // viewModel.onAction.
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(
            modifier = Modifier.height(Constants.Ui.actionBarHeight)
        ) {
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

@Preview
@Composable
fun PreviewSingleMode() {
    // Uses a stub view model with a default configuration; since inspection mode skips the
    // permission check, the preview shows the scanner layout.
    CheckScannerViewInternal(
        viewModel = StubCheckScannerViewModel(
            CheckScannerScreenConfiguration(),
            Result.UnknownError("Stub")
        )
    )
}

/**
 * Reads only fields declared directly on CheckScannerScreenTextLocalization, not inherited ones,
 * and keeps those whose type is String, keyed by field name. A String field holding null makes the
 * non-null cast throw. Each field is made accessible only for its read and set back to
 * inaccessible afterwards.
 */
fun CheckScannerScreenTextLocalization.mappedStrings(): Map<String, String> {
    val map = LinkedHashMap<String, String>()

    CheckScannerScreenTextLocalization::class.java.declaredFields.forEach { field ->
        field.isAccessible = true

        if (field.type == String::class.java) {
            map[field.name] = field.get(this) as String
        }
        field.isAccessible = false
    }
    return map
}
