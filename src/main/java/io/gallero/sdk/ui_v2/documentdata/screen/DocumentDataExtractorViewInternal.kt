/*
 * Builds the Compose screen for camera-based document data extraction, driven by a
 * BaseDocumentDataExtractorViewModel. The entry composable turns the localization object into a
 * string map by reflection and provides a theme from it. It then shows either the camera
 * permission view or a scaffold with top bar, camera action bar and scan content. Scan state, the
 * captured bitmap, dialogs and camera controls are read from the view model's state flows, and
 * back, cancel, intro dismissal and action bar buttons go back to it as calls. Helpers pick
 * guidance text per detection status, size hints and padding from the available space, and draw a
 * rotating gradient along the finder outline.
 */
package io.gallero.sdk.ui_v2.documentdata.screen

import android.Manifest
import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.LinearEasing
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
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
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
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.graphics.withSaveLayer
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpRect
import androidx.compose.ui.unit.dp
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.PermissionStatus
import com.google.accompanist.permissions.rememberPermissionState
import com.google.accompanist.permissions.isGranted
import io.gallero.common.Result
import io.gallero.sdk.documentdata.DocumentDataExtractionResult
import io.gallero.sdk.documentdata.DocumentDataExtractor
import io.gallero.sdk.documentdata.DocumentDataExtractorConfiguration
import io.gallero.sdk.documentdata.DocumentVerificationReport
import io.gallero.sdk.documentscanner.DocumentDetectionStatus
import io.gallero.sdk.genericdocument.GenericDocument
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.ui_v2.common.Constants
import io.gallero.sdk.ui_v2.common.TopBarMode
import io.gallero.sdk.ui_v2.common.components.GalleroCameraPermissionView
import io.gallero.sdk.ui_v2.common.components.GalleroCameraActionBar
import io.gallero.sdk.ui_v2.common.components.GalleroDialogWrapper
import io.gallero.sdk.ui_v2.common.components.GalleroScaffold
import io.gallero.sdk.ui_v2.common.components.GalleroTopBar
import io.gallero.sdk.ui_v2.common.components.getSaveAreaPadding
import io.gallero.sdk.ui_v2.common.theme.Localization
import io.gallero.sdk.ui_v2.common.theme.GalleroTheme
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.utils.keepScreenOn
import io.gallero.sdk.ui_v2.common.utils.textValue
import io.gallero.sdk.ui_v2.documentdata.components.DocumentDataExtractorIntroductionDialog
import io.gallero.sdk.ui_v2.documentdata.components.ScanCompletionOverlay as SuccessOverlay
import io.gallero.sdk.ui_v2.documentdata.configuration.DocumentDataExtractionProgressConfiguration
import io.gallero.sdk.ui_v2.documentdata.configuration.DocumentDataExtractorScreenConfiguration
import io.gallero.sdk.ui_v2.documentdata.configuration.DocumentDataExtractorScreenTextLocalization

/**
 * Hosts the whole extractor screen. Both the top bar cancel and the permission view's close report
 * Result.OperationCanceledError("Canceled by user") through onDocumentDataExtractorClosed. Back
 * presses go to the view model only while enableBackNavigation is true.
 */
@OptIn(ExperimentalPermissionsApi::class)
@Suppress("DEPRECATION")
@Composable
fun DocumentDataExtractorViewInternal(
    modifier: Modifier = Modifier,
    enableBackNavigation: Boolean = true,
    onDocumentDataExtractorClosed: (Result.Failure) -> Unit = {},
    viewModel: BaseDocumentDataExtractorViewModel,
) {
    // remember has no key, so configuration and the strings derived from it are read once when
    // this composable enters composition. Later changes to viewModel.configuration are not picked
    // up.
    val configuration = remember { viewModel.configuration }

    val strings = remember {
        configuration.localization.mappedStrings()
    }
    // Every composable below reads palette and localization through LocalGalleroTheme. The map is
    // copied with toMutableMap before it is handed to Localization.
    CompositionLocalProvider(
        LocalGalleroTheme provides GalleroTheme(
            palette = configuration.palette,
            localization = Localization(strings.toMutableMap())
        ),
    ) {
        val onClosed = onDocumentDataExtractorClosed
        val context = LocalContext.current
        val isPreview = LocalInspectionMode.current
        val state by viewModel.uiSteps.collectAsState()
        Box(
            modifier = modifier.keepScreenOn(configuration.keepScreenOn),
            contentAlignment = Alignment.TopStart
        ) {
            BackHandler(enabled = enableBackNavigation) { viewModel.onBackPressed() }
            val backgroundColor = configuration.backgroundColor.colorOrPalette()
            // True when the top bar is transparent or not in SOLID mode. This lets the scaffold
            // lay content out underneath the bar instead of below it.
            val overlayContentWithTopBar =
                configuration.topBar.backgroundColor.isTransparent() ||
                        configuration.topBar.mode != TopBarMode.SOLID
            // In preview or inspection mode permission is treated as granted, so the camera UI
            // renders without a permission request.
            val cameraPermissionGranted =
                if (isPreview) {
                    true
                } else {
                    val cameraPermissionState =
                        rememberPermissionState(Manifest.permission.CAMERA)
                    // Keyed on isGranted, so the view model's permissionEnabled is rewritten
                    // whenever the grant status flips, including the first composition.
                    LaunchedEffect(cameraPermissionState.status.isGranted) {
                        viewModel.permissionEnabled.value = cameraPermissionState.status.isGranted
                    }

                    // Accompanist reports Denied(false) when no rationale is due, which covers the
                    // first request. Launching from an effect defers the system dialog until this
                    // composition has been applied, because it must not be started during
                    // composition itself, and launches it once each time this state is entered.
                    if (cameraPermissionState.status == PermissionStatus.Denied(false) && !LocalInspectionMode.current) {
                        LaunchedEffect(Unit) {
                            cameraPermissionState.launchPermissionRequest()
                        }
                    }

                    // A PermissionStatus.Denied(true), meaning a rationale is due, is not launched
                    // automatically. It falls through to the permission view.
                    cameraPermissionState.status.isGranted
                }
            if (cameraPermissionGranted) {
                val bitmap by viewModel.bitmap.collectAsState()
                // Animates between 0 and 20, and blur.dp below uses that number as the blur
                // radius. While the view model holds a bitmap the scaffold is blurred, and it
                // sharpens back to 0 when the bitmap is cleared.
                val blur by animateFloatAsState(
                    targetValue = if (bitmap == null) 0f else 20f,
                    label = "animatedBlur"
                )
                // These remembered size states start at 40.dp, 40.dp and 0.dp. They are passed
                // into the content builder so it can read or update them.
                val topHintSize = remember { mutableStateOf(40.dp) }
                val bottomHintSize = remember { mutableStateOf(40.dp) }
                // The same state object goes to the content builder and to
                // floatingActionBarSheetPadding. Any value the content stores here moves the
                // floating action bar.
                val actionBarBottomPadding = remember { mutableStateOf(0.dp) }
                val density = LocalDensity.current
                GalleroScaffold(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(backgroundColor)
                        .blur(blur.dp),
                    topBar = {
                        GalleroTopBar(
                            configuration = configuration.topBar,
                            onCancel = { onClosed(Result.OperationCanceledError("Canceled by user")) }
                        )
                    },
                    overlayContentWithTopBar = overlayContentWithTopBar,
                    floatingActionBar = {
                        DocumentExtractorActionBar(configuration = configuration, viewModel = viewModel)
                    },
                    floatingActionBarPosition = FabPosition.Center,
                    floatingActionBarSheetPadding = actionBarBottomPadding.value,
                    backgroundColor = backgroundColor,
                ) { paddingValues ->
                    DocumentDataExtractorPaddingContent(
                        actionBarBottomPadding, bottomHintSize, configuration, topHintSize, viewModel, backgroundColor,
                        isPreview, viewModel.uiSteps.collectAsState(), context, viewModel.bitmap.collectAsState(), density,
                    )(paddingValues)
                }
                // The delegated state is copied into a local val so the smart cast in the is-check
                // below can apply.
                val currentState = state

                // Children of the Box draw in declaration order. The success overlay, intro dialog
                // and alert dialog are therefore layered over the scaffold.
                if (currentState is DocumentExtractionState.Success) {
                    val resultOverlay = configuration.successOverlay
                    SuccessOverlay(resultOverlay, false)

                }

                DocumentDataExtractorIntroductionDialog(showIntroDialog = viewModel.showIntroDialog.collectAsState(),
                    config = configuration.introScreen,
                    onIntroDialogDismiss = { viewModel.onIntroDialogDismiss() }
                )

                // The dialog is inset 16.dp on both sides and lifted an extra 56.dp from the
                // bottom edge.
                GalleroDialogWrapper(
                    modifier = Modifier.padding(16.dp, 0.dp).padding(bottom = 56.dp),
                    dialog = viewModel.alertDialog.collectAsState().value
                )
            } else {
                val cameraPermissionConfiguration = configuration.cameraPermission
                GalleroCameraPermissionView(
                    Modifier.fillMaxSize(),
                    cameraPermissionConfiguration,
                    0.dp,
                ) {
                    onClosed(Result.OperationCanceledError("Canceled by user"))
                }

            }
        }


    }
}

/**
 * Uses 96.dp when the box is taller than wide (portrait) and 16.dp otherwise. Adds the bottom
 * inset from getSaveAreaPadding(bottom = true). For example, portrait with a 24.dp inset gives 96
 * + 24 = 120.dp.
 */
@Composable
fun BoxWithConstraintsScope.calculateActionBarBottomPadding() =
    (if (maxHeight > maxWidth) 96.dp else 16.dp).let {
        with(LocalDensity.current) {
            (it.toPx()).toDp()
        } + getSaveAreaPadding(bottom = true).calculateBottomPadding()
    }

/**
 * Scales bottomGuidanceMaxSize by the height-to-width ratio and clamps the result between
 * bottomGuidanceMinSize and bottomGuidanceMaxSize. For example, 800 by 400 gives ratio 2, capped
 * to the max. 400 by 800 gives half the max, raised to the min if smaller.
 */
@Composable
fun BoxWithConstraintsScope.calculateBottomHintMinSize() = maxOf(
    a = Constants.Ui.bottomGuidanceMinSize,
    b = minOf(
        a = Constants.Ui.bottomGuidanceMaxSize,
        b = Constants.Ui.bottomGuidanceMaxSize * (this.maxHeight / this.maxWidth)
    )
)

/**
 * Initial and every Scanning status without its own branch map to a configured title. Any other
 * state returns null, meaning no guidance text.
 */
@Composable
internal fun getUserGuidanceString(
    step: DocumentExtractionState,
    configuration: DocumentDataExtractorScreenConfiguration
): String? = when (step) {
    is DocumentExtractionState.Initial -> configuration.scanStatusUserGuidance.statesTitles.noDocumentFound.textValue()
    is DocumentExtractionState.Scanning -> {
        when (step.detectionStatus) {
            DocumentDetectionStatus.OK_BUT_TOO_SMALL -> configuration.scanStatusUserGuidance.statesTitles.tooSmall.textValue()
            DocumentDetectionStatus.OK_BUT_BAD_ANGLES -> configuration.scanStatusUserGuidance.statesTitles.badPerspective.textValue()
            DocumentDetectionStatus.OK_BUT_TOO_DARK -> configuration.scanStatusUserGuidance.statesTitles.tooDark.textValue()
            DocumentDetectionStatus.ERROR_NOTHING_DETECTED -> configuration.scanStatusUserGuidance.statesTitles.noDocumentFound.textValue()
            else -> configuration.scanStatusUserGuidance.statesTitles.scanningProgress.textValue()
        }
    }

    else -> null
}

/**
 * Draws nothing unless isProcessed is true. When it is, a sweep gradient rotates around the finder
 * rectangle, visible only along its stroked outline.
 */
@Composable
internal fun ProgressAnimationLayout(
    progressConfiguration: DocumentDataExtractionProgressConfiguration,
    isProcessed: Boolean,
    finder: DpRect,
    strokeWidth: Dp,
    strokeCornerRadius: Dp
) {
    val sweepTransition = rememberInfiniteTransition(label = "progress_infinite")
    // Runs linearly from 0 to 1 over animationDuration milliseconds and then restarts. For
    // example, with 2000 ms, sweep is 0.25 after 500 ms, which the rotate below turns into 90
    // degrees.
    val sweep by sweepTransition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = progressConfiguration.animationDuration,
                easing = LinearEasing,
                delayMillis = 0
            )
        ),
        label = "progress_float"
    )
    val progressPath = Path()
    val density = LocalDensity.current
    val progressColor = progressConfiguration.progressColor.colorOrPalette()
    Canvas(
        modifier = Modifier
            .fillMaxSize()
            .blur(radius = 2.dp),
    ) {
        val canvasWidth = size.width
        val canvasHeight = size.height
        val progressStrokeWidthPx = strokeWidth.toPx()
        // Each edge is pushed outward by half the stroke width, so the stroke's inner edge lines
        // up with the finder. For example, finder.top 100.dp with a 4.dp stroke puts the path at
        // 98.dp.
        val top = finder.top.toPx() - progressStrokeWidthPx / 2
        val bottom = finder.bottom.toPx() + progressStrokeWidthPx / 2
        val left = finder.left.toPx() - progressStrokeWidthPx / 2
        val right = finder.right.toPx() + progressStrokeWidthPx / 2
        // The gradient and its rotation pivot on the centre of the widened rectangle. The sweep
        // then turns symmetrically around the finder.
        val center = Offset(x = (left + right) / 2, y = (top + bottom) / 2)
        // The gradient runs from transparent to progressColor around the centre, giving a fading
        // tail behind the leading edge.
        val progressBrush = Brush.sweepGradient(
            listOf(Color.Transparent, progressColor),
            center = center
        )
        progressPath.reset()
        progressPath.moveTo(left, top)
        progressPath.lineTo(right, top)
        progressPath.lineTo(right, bottom)
        progressPath.lineTo(left, bottom)
        progressPath.lineTo(left, top)
        progressPath.close()

        if (isProcessed) {
            // The rotating gradient is only kept where the outline was drawn (SrcIn)
            drawContext.canvas.withSaveLayer(
                Rect(
                    0f,
                    0f,
                    canvasWidth,
                    canvasHeight
                ), Paint()
            ) {
                // The colour is irrelevant, because SrcIn keeps only this stroke's coverage and
                // replaces its colour with the gradient. cornerPathEffect rounds the rectangle's
                // corners by strokeCornerRadius.
                drawPath(
                    progressPath,
                    color = Color.Black,
                    style = Stroke(
                        width = progressStrokeWidthPx,
                        cap = StrokeCap.Round,
                        pathEffect = PathEffect.cornerPathEffect(
                            strokeCornerRadius
                                .toPx()
                        )
                    )
                )
                rotate(degrees = 360 * sweep, pivot = center) {
                    // The circle's radius equals the canvas width, so the disc spreads far around
                    // the centre. The outline picks up its colour from whichever gradient angle
                    // currently faces it.
                    drawCircle(
                        brush = progressBrush,
                        radius = canvasWidth,
                        center = center,
                        blendMode = BlendMode.SrcIn,
                    )
                }
            }
        }
    }
}

/**
 * Wraps the shared camera action bar at the fixed Constants.Ui.actionBarHeight. Torch,
 * flash-button, zoom and camera-module states are passed down as State objects, so the bar
 * recomposes on its own. Each action is forwarded unchanged to viewModel.onAction.
 */
@Composable
fun DocumentExtractorActionBar(modifier: Modifier = Modifier, configuration: DocumentDataExtractorScreenConfiguration, viewModel: BaseDocumentDataExtractorViewModel) {
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        Box(
            modifier = Modifier.height(Constants.Ui.actionBarHeight),
            contentAlignment = Alignment.TopStart
        ) {

            val actionBarConfiguration = configuration.actionBar
            val torchEnabled = viewModel.torchEnabled.collectAsState()
            val flashButtonEnabled = viewModel.flashButtonEnabled.collectAsState()
            val zoomFactorUi = viewModel.zoomFactorUi.collectAsState()
            val cameraModule = viewModel.cameraModule.collectAsState()
            GalleroCameraActionBar(
                config = actionBarConfiguration,
                flashEnabled = torchEnabled,
                cameraModule = cameraModule,
                flashButtonEnabled = flashButtonEnabled,
                zoomState = zoomFactorUi,
                onAction = { viewModel.onAction(it) }
            )
        }
    }
}

@Preview
@Composable
fun PreviewSingleMode() {
    // Uses a stub extractor whose run and verifyDocument always return UnknownError and whose
    // setConfiguration always succeeds. The preview therefore never reaches a successful
    // extraction.
    DocumentDataExtractorViewInternal(
        viewModel = StubDocumentDataExtractorViewModel(
            configuration = DocumentDataExtractorScreenConfiguration(),
            extractor = object  : DocumentDataExtractor {
                override fun copyCurrentConfiguration(): DocumentDataExtractorConfiguration {
                    return DocumentDataExtractorConfiguration(configurations = emptyList())
                }

                override fun run(image: ImageRef): Result<DocumentDataExtractionResult> {
                    return Result.UnknownError("Stub implementation, no actual extraction performed")
                }

                override fun setConfiguration(configuration: DocumentDataExtractorConfiguration): Result<Unit> {
                   return Result.Success(Unit)
                }

                override fun clearResult() {

                }

                override fun verifyDocument(documentParts: List<GenericDocument>): Result<DocumentVerificationReport> {
                    return Result.UnknownError("Stub implementation, no actual extraction performed")
                }

            }
        )
    )

}

/**
 * Reads every String-typed field declared directly on DocumentDataExtractorScreenTextLocalization
 * and keys each value by its field name. Fields of any other type, and fields inherited from
 * superclasses, are skipped.
 */
fun DocumentDataExtractorScreenTextLocalization.mappedStrings(): Map<String, String> {
    val result = mutableMapOf<String, String>()
    val fields = DocumentDataExtractorScreenTextLocalization::class.java.declaredFields
    fields.forEach {
        // Private backing fields must be made accessible before get can read them. Accessibility
        // is switched off again after each field is read.
        it.isAccessible = true
        if (it.type == String::class.java) {
            result[it.name] = it.get(this) as String
        }
        it.isAccessible = false
    }
    return result
}
