/*
 * Builds the credit card scanner screen from the view model's configuration. It installs a theme,
 * handles back navigation and the camera permission, then shows either the scanning scaffold with
 * its top bar, camera content, action bar, completion overlay and introduction dialog, or a
 * permission screen. Screen state comes from view model flows collected as Compose state, and user
 * actions go back through view model calls or the close callback. Helper composables size the
 * action bar padding and hints from layout constraints, pick guidance text from the scanning
 * state, and draw a rotating gradient around the finder frame.
 */
package io.gallero.sdk.ui_v2.creditcard.screen

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.FabPosition
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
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
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.withSaveLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpRect
import androidx.compose.ui.unit.dp
import com.google.accompanist.permissions.PermissionStatus
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.rememberPermissionState
import io.gallero.common.Result
import io.gallero.sdk.creditcard.CreditCardScanningStatus
import io.gallero.sdk.documentscanner.DocumentDetectionStatus
import io.gallero.sdk.ui_v2.common.Constants
import io.gallero.sdk.ui_v2.common.TopBarMode
import io.gallero.sdk.ui_v2.common.components.GalleroCameraActionBar
import io.gallero.sdk.ui_v2.common.components.GalleroCameraPermissionView
import io.gallero.sdk.ui_v2.common.components.GalleroScaffold
import io.gallero.sdk.ui_v2.common.components.getSaveAreaPadding
import io.gallero.sdk.ui_v2.common.theme.Localization
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.theme.GalleroTheme
import io.gallero.sdk.ui_v2.common.utils.keepScreenOn
import io.gallero.sdk.ui_v2.common.utils.textValue
import io.gallero.sdk.ui_v2.creditcard.components.CreditCardIntroductionDialog
import io.gallero.sdk.ui_v2.creditcard.components.ScanCompletionOverlay
import io.gallero.sdk.ui_v2.common.components.GalleroTopBar
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardScannerScreenConfiguration
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardScannerScreenTextLocalization
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardScanningProgressConfiguration
import kotlinx.coroutines.CoroutineScope

/**
 * Entry composable for the scanner UI. The viewModel drives every visible state, and
 * onCreditCardScannerClosed receives an OperationCanceledError when the user cancels from the top
 * bar or the permission screen.
 */
@Composable
internal fun CreditCardScannerViewInternal(
    modifier: Modifier = Modifier,
    enableBackNavigation: Boolean = true,
    onCreditCardScannerClosed: ((Result.Failure) -> Unit) = {},
    viewModel: BaseCreditCardViewModel,
) {
    // Remembered without keys, so the configuration is read once per composition lifetime and
    // later changes to viewModel.configuration are not picked up here.
    val config = remember { viewModel.configuration }

    // Turns the localization object into a field-name-to-text map by reflection, computed once for
    // the same reason as config.
    val galleroStrings = remember { (config.localization).mappedStrings() }

    // Everything below reads palette and strings through LocalGalleroTheme, so it must sit inside
    // this provider.
    CompositionLocalProvider(
        LocalGalleroTheme provides GalleroTheme(
            palette = config.palette,
            localization = Localization(galleroStrings.toMutableMap())
        )
    ) {

        val context = LocalContext.current
        // In an IDE preview, the permission checks are skipped and the screen renders as if camera
        // access were granted.
        val isInPreviewMode = LocalInspectionMode.current

        // Collected as State so every new scanning step recomposes the content, the success
        // overlay and the guidance text.
        val uiSteps = viewModel.uiSteps.collectAsState()

        Box(
            modifier = modifier.keepScreenOn(config.keepScreenOn),
            contentAlignment = Alignment.TopStart
        ) {

            val coroutineScope: CoroutineScope = rememberCoroutineScope()

            // Remembered per view model so BackHandler gets a stable lambda and is not
            // re-registered on each recomposition.
            val onBackPressed = remember(viewModel) { ({ viewModel.onBackPressed() }) }

            // When enableBackNavigation is false, the system back gesture is left to the host
            // instead of the view model.
            BackHandler(
                enabled = enableBackNavigation,
                onBack = onBackPressed
            )

            val backdrop = config.backgroundColor.colorOrPalette()

            // The content is laid out under the top bar whenever the bar is transparent or its
            // mode is anything other than SOLID. Otherwise it starts below the bar.
            val contentInsetsTransparent = config.topBar.backgroundColor.isTransparent()
                    || config.topBar.mode !== TopBarMode.SOLID

            val permissionGranted = if (!isInPreviewMode) {
                // Tracks the runtime CAMERA permission and recomposes this block whenever its
                // status changes.
                val permissionState = rememberPermissionState(android.Manifest.permission.CAMERA)

                // Keyed on the view model and permission state so the same block is reused until
                // either changes.
                val permissionGrantedBlock =
                    remember(
                        viewModel,
                        permissionState,
                    ) {
                        { _: CoroutineScope ->
                            viewModel.permissionEnabled.value = permissionState.status.isGranted
                        }
                    }

                // Keyed on the granted flag, so the view model's permissionEnabled is written on
                // first composition and again each time the flag flips.
                LaunchedEffect(permissionState.status.isGranted) {
                    permissionGrantedBlock(this)
                }

                // if permission denied, request it
                if (permissionState.status == PermissionStatus.Denied(false)) {
                    // Repeats the preview check because LocalInspectionMode is read again inside
                    // the permission branch.
                    if (!LocalInspectionMode.current) {
                        val requestPermission =
                            remember(permissionState) {
                                permissionState::launchPermissionRequest
                            }
                        // Runs once each time the status becomes Denied(false), not on every
                        // recomposition.
                        LaunchedEffect(Unit) { requestPermission() }
                    }
                }

                // This value selects between the scanner UI and the permission screen below.
                permissionState.status.isGranted
            } else true

            if (permissionGranted) {

                val bitmapState = viewModel.bitmap.collectAsState()

                // Animates the blur radius from 0 to 20 while the view model holds a bitmap, and
                // back to 0 when the bitmap is cleared, so the live screen softens behind a
                // captured image.
                val blurSize: State<Float> =
                    animateFloatAsState(
                        targetValue = if (bitmapState.value == null) 0f else 20f,
                        label = "animatedBlur"
                    )

                // The hint sizes start at 40 dp and are passed as mutable state, so the content
                // can resize them without the scaffold owning that logic.
                val topHintMinSize = remember { mutableStateOf(40.dp) }
                val bottomHintMinSize = remember { mutableStateOf(40.dp) }
                // Passed to the content as mutable state and read by the scaffold as the action
                // bar's sheet padding, so a value written by the content moves the floating bar.
                val actionBarBottomPadding = remember { mutableStateOf(0.dp) }

                val density = LocalDensity.current

                // The blur is applied to the whole scaffold, so the top bar, camera content and
                // action bar all soften together.
                GalleroScaffold(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(backdrop)
                        .blur(radius = blurSize.value.dp),
                    topBar = {
                        GalleroTopBar(
                            configuration = config.topBar,
                            onCancel = { onCreditCardScannerClosed(Result.OperationCanceledError("Canceled by user")) }
                        )
                    },
                    overlayContentWithTopBar = contentInsetsTransparent,
                    floatingActionBar = { CreditCardActionBar(configuration = config, viewModel = viewModel) },
                    floatingActionBarPosition = FabPosition.Center,
                    floatingActionBarSheetPadding = actionBarBottomPadding.value,
                    backgroundColor = backdrop,
                    content = {
                        CreditCardScannerContent(
                            actionBarBottomPadding = actionBarBottomPadding,
                            bottomHintSize = bottomHintMinSize,
                            config = config,
                            cameraHintSize = topHintMinSize,
                            viewModel = viewModel,
                            backgroundColor = backdrop,
                            previewMode = isInPreviewMode,
                            state = uiSteps,
                            context = context,
                            bitmap = bitmapState,
                            density = density
                        )(it)
                    },
                )

                // Composed after the scaffold in the same Box, so the completion overlay draws on
                // top of it. Every state other than Success shows no overlay.
                when (val scanState = uiSteps.value) {
                    is BaseCreditCardViewModel.CreditCardScanningState.Success -> {
                        // A success that carries a warning uses the incomplete-data overlay and
                        // passes true. A clean success uses the success overlay and passes false.
                        if (scanState.showWarning)
                            ScanCompletionOverlay(config.incompleteDataOverlay, true)
                        else ScanCompletionOverlay(config.successOverlay, false)
                    }

                    else -> Unit
                }

                // The dialog reads this State itself, so opening and closing is decided inside
                // CreditCardIntroductionDialog.
                val showIntroDialog = viewModel.showIntroDialog.collectAsState()

                val introductionScreen = config.introScreen

                val onIntroDialogDismiss =
                    remember(
                        viewModel,
                    ) {
                        {
                            // Dismissal is reported to the view model, which decides whether
                            // showIntroDialog changes.
                            viewModel.onIntroDialogDismiss()
                        }
                    }

                CreditCardIntroductionDialog(
                    showIntroDialog = showIntroDialog,
                    config = introductionScreen,
                    onIntroDialogDismiss = onIntroDialogDismiss
                )
            } else {

                // Shown only when the permission is not granted, including while a request
                // launched above is still pending.
                val cameraPermissionConfig = config.cameraPermission

                // Keyed on the callback so a new close handler from the caller replaces the
                // remembered lambda.
                val onClose = remember(
                    onCreditCardScannerClosed,
                ) {
                    {
                        onCreditCardScannerClosed(Result.OperationCanceledError("Canceled by user"))
                    }
                }

                GalleroCameraPermissionView(
                    modifier = Modifier.fillMaxSize(),
                    permissionConfig = cameraPermissionConfig,
                    bottomContentPadding = 0.dp,
                    onClose = onClose
                )
            }
        }
    }
}

/**
 * Returns the bottom gap for the floating action bar. It is 96 dp when the layout is taller than
 * wide and 16 dp otherwise, plus the bottom safe-area inset. For example, a portrait box with a 24
 * dp inset gives 120 dp.
 */
@Composable
internal fun BoxWithConstraintsScope.calculateActionBarBottomPadding(): Dp {

    // Equal width and height count as landscape here, so a square box gets 16 dp.
    val onJustifyContentChanged = maxHeight > maxWidth

    val actionBarBottomPadding =
        if (onJustifyContentChanged) 96.dp else 16.dp

    // Adds the bottom safe-area padding so the bar stays clear of system navigation.
    return with(LocalDensity.current) {
        actionBarBottomPadding.toPx().toDp() +
                getSaveAreaPadding(bottom = true).calculateBottomPadding()
    }
}

@Composable
@ReadOnlyComposable
internal fun BoxWithConstraintsScope.calculateBottomHintMinSize(): Dp {
    // Clamps the bottom hint size between the min and max constants, scaled by the aspect ratio.
    // When the height-to-width ratio is 1 or more, the result is the max constant. At a ratio of
    // 0.5 it is half the max, raised to the min if that is smaller.
    return maxOf(
        Constants.Ui.bottomGuidanceMinSize,
        minOf(
            Constants.Ui.bottomGuidanceMaxSize,
            Constants.Ui.bottomGuidanceMaxSize * (maxHeight / maxWidth)
        )
    )
}

/**
 * Maps a scanning state to the guidance text shown to the user. It returns null for any state
 * other than Initial or Scanning, so no text appears there.
 */
@Composable
internal fun getUserGuidanceString(
    step: BaseCreditCardViewModel.CreditCardScanningState,
    config: CreditCardScannerScreenConfiguration,
): String? {
    return when (step) {
        is BaseCreditCardViewModel.CreditCardScanningState.Initial -> config.scanStatusUserGuidance.title.text.textValue()
        is BaseCreditCardViewModel.CreditCardScanningState.Scanning -> {
            // Problems with the detected document take precedence over the card recognition
            // status, so a card that is too small shows the too-small text even while recognition
            // is running.
            when (step.detectionStatus) {
                DocumentDetectionStatus.OK_BUT_TOO_SMALL -> config.scanStatusUserGuidance.statesTitles.tooSmall.textValue()
                DocumentDetectionStatus.OK_BUT_BAD_ANGLES -> config.scanStatusUserGuidance.statesTitles.badPerspective.textValue()
                DocumentDetectionStatus.OK_BUT_TOO_DARK -> config.scanStatusUserGuidance.statesTitles.tooDark.textValue()


                else -> {
                    // Used as an expression without else, so it must cover every
                    // CreditCardScanningStatus value. SUCCESS and INCOMPLETE both show the
                    // scanning-progress text.
                    when (step.cardStatus) {
                        CreditCardScanningStatus.ERROR_NOTHING_FOUND -> config.scanStatusUserGuidance.statesTitles.noCardFound.textValue()
                        CreditCardScanningStatus.SUCCESS -> config.scanStatusUserGuidance.statesTitles.scanningProgress.textValue()
                        CreditCardScanningStatus.INCOMPLETE -> config.scanStatusUserGuidance.statesTitles.scanningProgress.textValue()
                    }
                }
            }
        }

        else -> null
    }
}

/**
 * Fills the available space with 16 dp side and 8 dp vertical padding, then centers the example
 * content. The content can read these constraints through BoxWithConstraints.
 */
@Composable
internal fun CreditCardExampleLayout() {

    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        contentAlignment = Alignment.Center
    ) {
        CreditCardExampleLayoutContent()
    }

}

/**
 * When showPolygon is true, draws a rounded frame of width fatness around the finder rectangle. A
 * sweep gradient rotates continuously inside the frame, so color runs around its outline. When
 * showPolygon is false, nothing is drawn.
 */
@Composable
internal fun ProgressAnimationLayout(
    config: CreditCardScanningProgressConfiguration,
    showPolygon: Boolean,
    finder: DpRect,
    fatness: Dp,
    cornerRadius: Dp,
) {
    // Drives the progress value from 0 to 1 linearly over the configured animationDuration
    // milliseconds and restarts it after each cycle.
    val infiniteTransition = rememberInfiniteTransition("progress_infinite")

    val progress: State<Float>  = infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = config.animationDuration,
                easing = LinearEasing,
            )
        ),
        label = "progress_float"
    )

    val updatedPath = Path()
    val density = LocalDensity.current
    val color = config.progressColor.colorOrPalette()

    Canvas(
        modifier = Modifier.fillMaxSize().blur(2.dp),
        onDraw = remember(
            fatness,
            finder,
            color,
            updatedPath,
            showPolygon,
            density,
            cornerRadius,
            progress
        ){
            {
                val canvasWidth = this.size.width
                val canvasHeight = this.size.height

                val path = updatedPath
                // The stroke is as wide as fatness, and the path lies half a stroke outside the
                // finder, so the stroke's inner edge sits exactly on the finder edge. With a
                // finder left at 20 dp and a fatness of 8 dp, the path runs at 16 dp and the
                // stroke covers 12 to 20 dp.
                val paddingPx = fatness.toPx()

                val top = finder.top.toPx() - paddingPx / 2
                val bottom = finder.bottom.toPx() + paddingPx / 2
                val left = finder.left.toPx() - paddingPx / 2
                val right = finder.right.toPx() + paddingPx / 2

                // The midpoint of the expanded rectangle, used as both the gradient origin and the
                // rotation pivot.
                val center = Offset((left + right) / 2f, (top + bottom) / 2f)

                // Define a sweep gradient for visual effect
                val gradientBrush = Brush.sweepGradient(
                    listOf( Color.Transparent, color),
                    center = center
                )

                // The same Path object is reused, so it is cleared before each rebuild to avoid
                // adding a second rectangle.
                path.reset()
                path.moveTo(left, top)
                path.lineTo(right, top)
                path.lineTo(right, bottom)
                path.lineTo(left, bottom)
                path.lineTo(left, top)
                path.close()

                if(showPolygon) {
                    // The offscreen layer isolates the frame so the SrcIn blend below combines
                    // only with this stroke and not with whatever is already on screen.
                    drawContext.canvas.withSaveLayer(
                        bounds = Rect(
                            0f,
                            0f,
                            canvasWidth,
                            canvasHeight
                        ),
                        paint = Paint()
                    ) {


                        // Black acts only as a coverage mask. Its color is replaced by the
                        // gradient in the next step.
                        drawPath(
                            path = path,
                            color = Color.Black,
                            style = Stroke(
                                width = paddingPx,
                                cap = StrokeCap.Round,
                                pathEffect = PathEffect.cornerPathEffect(
                                    cornerRadius.toPx()
                                )
                            )
                        )

                        // Rotates by 360 times the progress, so one animation cycle is one full
                        // turn around the frame's center.
                        withTransform(
                            transformBlock = {
                                rotate(
                                    degrees = 360 * (progress.value),
                                    pivot = center
                                )
                            }
                        ) {
                            // SrcIn keeps the circle only where the black stroke exists, so only
                            // the frame shows the gradient. The radius equals the canvas width so
                            // the circle overlaps the frame while it turns.
                            drawCircle(
                                brush = gradientBrush,
                                radius = canvasWidth,
                                center = center,
                                blendMode = BlendMode.SrcIn
                            )

                        }
                    }
                }
            }
        }
    )
}

/**
 * Shows the camera action bar in a box of the fixed action bar height. Torch, flash button, zoom
 * and camera module states come from view model flows, and every button action is forwarded to
 * viewModel.onAction.
 */
@Composable
internal fun CreditCardActionBar(modifier: Modifier = Modifier, configuration: CreditCardScannerScreenConfiguration, viewModel: BaseCreditCardViewModel) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        Box(
            modifier = Modifier
                .height(Constants.Ui.actionBarHeight),
            contentAlignment = Alignment.TopStart
        ) {

            GalleroCameraActionBar(
                config = configuration.actionBar,
                flashEnabled = viewModel.torchEnabled.collectAsState(),
                flashButtonEnabled = viewModel.flashButtonEnabled.collectAsState(),
                zoomState = viewModel.zoomFactorUi.collectAsState(),
                cameraModule = viewModel.cameraModule.collectAsState(),
                onAction = remember(
                    viewModel,
                )
                {
                    { viewModel.onAction(it) }
                },
            )
        }

    }
}


@Preview
@Composable
private fun PreviewSingleMode() {
    // Renders the screen with a stub view model built from the default configuration and an
    // UnknownError card scanner result.
    CreditCardScannerViewInternal(
        viewModel = (StubCreditCardViewModel(
            configuration = CreditCardScannerScreenConfiguration(),
            cardScannerWrapper = Result.UnknownError("Stub"),
        ))
    )
}


/**
 * Uses Java reflection to read every declared String field of the localization class into a
 * name-to-value map, which becomes the theme's Localization. declaredFields covers only fields
 * declared on this class, not inherited ones.
 */
private fun CreditCardScannerScreenTextLocalization.mappedStrings(): Map<String, String> =
    CreditCardScannerScreenTextLocalization::class.java.declaredFields
        .filter { it.type == String::class.java }
        .associate { field ->
            field.isAccessible = true
            (field.name to field.get(this) as String).also {
                // Resets accessibility after each read so the field's flag returns to false once
                // its value is copied.
                field.isAccessible = false
            }
        }
