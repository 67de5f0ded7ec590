/*
 * Builds the MRZ scanner screen and shows it only once camera permission is granted. It supplies a
 * theme made from the configuration's palette and its localization strings, which are read by
 * reflection. With permission, a scaffold holds the top bar, a floating action bar and the scanner
 * content, and dialogs and overlays are driven by flows the view model exposes. Without
 * permission, it shows a permission screen instead. Each change in permission status is written
 * into the view model's permissionEnabled, and the helpers size padding and hints from
 * BoxWithConstraints and draw example MRZ lines for a preset.
 */
package io.gallero.sdk.ui_v2.mrz.screen

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.animateFloatAsState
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
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.PermissionStatus
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.rememberPermissionState
import io.gallero.common.Result
import io.gallero.sdk.ui_v2.common.Constants
import io.gallero.sdk.ui_v2.common.Palette
import io.gallero.sdk.ui_v2.common.TopBarMode
import io.gallero.sdk.ui_v2.common.components.GalleroCameraActionBar
import io.gallero.sdk.ui_v2.common.components.GalleroCameraPermissionView
import io.gallero.sdk.ui_v2.common.components.GalleroCommonTopBar
import io.gallero.sdk.ui_v2.common.components.GalleroResponsiveText
import io.gallero.sdk.ui_v2.common.components.GalleroScaffold
import io.gallero.sdk.ui_v2.common.components.getSaveAreaPadding
import io.gallero.sdk.ui_v2.common.theme.Localization
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.theme.GalleroTheme
import io.gallero.sdk.ui_v2.common.utils.keepScreenOn
import io.gallero.sdk.ui_v2.common.utils.textValue
import io.gallero.sdk.ui_v2.common.viewmodel.UiAction
import io.gallero.sdk.ui_v2.mrz.components.MrzIntroductionDialog
import io.gallero.sdk.ui_v2.mrz.components.ScanCompletionOverlay
import io.gallero.sdk.ui_v2.mrz.configuration.MrzFinderLayoutPreset
import io.gallero.sdk.ui_v2.mrz.configuration.MrzScannerScreenConfiguration
import io.gallero.sdk.ui_v2.mrz.configuration.MrzScannerScreenTextLocalization
import io.gallero.sdk.ui_v2.mrz.configuration.NoLayoutPreset
import io.gallero.sdk.ui_v2.mrz.configuration.ThreeLineMrzFinderLayoutPreset
import io.gallero.sdk.ui_v2.mrz.configuration.TwoLineMrzFinderLayoutPreset
import kotlinx.coroutines.CoroutineScope

/**
 * Every closing path reports to onMrzScannerClosed with an OperationCanceledError, from both the
 * top bar back action and the permission screen. The system back gesture goes to
 * viewModel.onBackPressed instead.
 */
@OptIn(ExperimentalPermissionsApi::class)
@Composable
fun MrzScannerViewInternal(
    modifier: Modifier = Modifier,
    enableBackNavigation: Boolean = true,
    onMrzScannerClosed: (result: Result.Failure) -> Unit = {},
    viewModel: BaseMrzViewModel,
) {
    // Remembered without keys, so the configuration is read once per composition; a later swap of
    // viewModel.configuration is not picked up by anything that uses sdkConfiguration.
    val sdkConfiguration = remember { viewModel.configuration }
    // The reflective string map is built once and then copied into a mutable map for each
    // GalleroTheme the provider creates.
    val mappedStrings = remember { sdkConfiguration.localization.mappedStrings() }
    CompositionLocalProvider(
        LocalGalleroTheme provides GalleroTheme(
            sdkConfiguration.palette,
            localization = Localization(mappedStrings.toMutableMap()),
        )
    ) {
        val context = LocalContext.current
        // In inspection mode the permission machinery is skipped entirely and the scanner branch
        // is drawn as if the camera were granted.
        val isPreview = LocalInspectionMode.current

        val mrzScannerViewModel = viewModel
        // Unlike the rest of the screen, this reads viewModel.configuration directly rather than
        // the remembered sdkConfiguration.
        val screenModifier = modifier.keepScreenOn(viewModel.configuration.keepScreenOn)
        Box(
            modifier = screenModifier,
            contentAlignment = Alignment.TopStart,
        ) {
            // Keyed on the view model, so BackHandler keeps the same lambda instance across
            // recompositions until a different view model arrives.
            val onBackPressedCallback = remember(mrzScannerViewModel) {
                {
                    mrzScannerViewModel.onBackPressed()
                }
            }
            // When enableBackNavigation is false this handler is disabled and back presses are not
            // routed to the view model here.
            BackHandler(
                enabled = enableBackNavigation,
                onBack = onBackPressedCallback,
            )

            val sdkScreenBackgroundColor = sdkConfiguration.backgroundColor.colorOrPalette()
            // The content overlays the top bar when the bar's colour is transparent or its mode is
            // anything but SOLID; for example, a SOLID bar with an opaque colour gives false.
            val scaffoldOverlayContent = sdkConfiguration.topBar.backgroundColor.isTransparent() || sdkConfiguration.topBar.mode != TopBarMode.SOLID
            // The if-expression yields the granted flag, so the branch below recomposes each time
            // the permission status changes.
            val isCameraGranted = if (!isPreview) {
                val cameraPermissionState = rememberPermissionState(
                    android.Manifest.permission.CAMERA,
                )

                // Typed as a CoroutineScope extension so it can be invoked directly as the body of
                // LaunchedEffect.
                val onPermissionGrantedBlock: CoroutineScope.() -> Unit = remember(mrzScannerViewModel, cameraPermissionState) {
                    {
                        mrzScannerViewModel.permissionEnabled.value = cameraPermissionState.status.isGranted
                    }
                }
                // Keyed on the granted flag, the effect runs on first composition and again on
                // every flip, keeping permissionEnabled in step with the system status.
                LaunchedEffect(cameraPermissionState.status.isGranted) {
                    onPermissionGrantedBlock()
                }

                // Permission not granted yet and no rationale to show: ask for it
                if (cameraPermissionState.status == PermissionStatus.Denied(false)) {
                    if (!LocalInspectionMode.current) {
                        // The request lambda is remembered per permission state so the effect
                        // below calls launchPermissionRequest on a stable reference.
                        val requestPermission = remember(cameraPermissionState) {
                            {
                                cameraPermissionState.launchPermissionRequest()
                            }
                        }
                        // Keyed on Unit, the request fires once while this branch stays in
                        // composition. A status of Denied(true), where a rationale should be
                        // shown, fails the equality check above and never triggers an automatic
                        // request.
                        LaunchedEffect(Unit) { requestPermission() }
                    }
                }
                cameraPermissionState.status.isGranted
            } else {
                true
            }
            if (isCameraGranted) {
                // The State itself is passed to the content so that reads of the bitmap value
                // happen inside MrzScannerContent.
                val bitmap = mrzScannerViewModel.bitmap.collectAsState()

                // A non-null bitmap animates the whole scaffold, which includes the bars and the
                // preview, to a 10 dp blur, and clearing it animates back to 0.
                val blur by animateFloatAsState(
                    targetValue = if (bitmap.value == null) {
                        0f
                    } else {
                        10f
                    },
                    label = "animatedBlur",
                )

                // The top and bottom hint sizes start at 40 dp and are handed to MrzScannerContent
                // as MutableState holders rather than plain values.
                val topGuidanceHintSize = remember { mutableStateOf(40.dp) }
                val bottomGuidanceHintSize = remember { mutableStateOf(40.dp) }
                // The density is captured here and passed explicitly to MrzScannerContent.
                val density = LocalDensity.current
                // Get bottom status bar offset
                val actionBarBottomPadding = remember { mutableStateOf(0.dp) }
                // Scaffold for Top bar / Bottom Action Bar / Camera Preview
                GalleroScaffold(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(sdkScreenBackgroundColor)
                        .blur(blur.dp),
                    overlayContentWithTopBar = scaffoldOverlayContent,
                    topBar = {
                        GalleroCommonTopBar(
                            config = sdkConfiguration.topBar,
                            goBack = { onMrzScannerClosed(Result.OperationCanceledError("Canceled by user")) },
                        )
                    },
                    floatingActionBar = { MrzActionBar(configuration = sdkConfiguration, viewModel = mrzScannerViewModel) },
                    floatingActionBarPosition = FabPosition.Center,
                    floatingActionBarSheetPadding = actionBarBottomPadding.value,
                    backgroundColor = sdkScreenBackgroundColor,
                    content = {
                        MrzScannerContent(
                            actionBarBottomPadding = actionBarBottomPadding,
                            bottomHintSize = bottomGuidanceHintSize,
                            config = sdkConfiguration,
                            topHintSize = topGuidanceHintSize,
                            viewModel = mrzScannerViewModel,
                            backgroundColor = sdkScreenBackgroundColor,
                            previewMode = isPreview,
                            context = context,
                            bitmap = bitmap,
                            density = density,
                        )(it)
                    },
                )

                // Content UI State
                val mrzState = mrzScannerViewModel.uiSteps.collectAsState()
                // The completion overlay is drawn above the scaffold for both the Presentation and
                // Success states; any other state removes it.
                if (mrzState.value is BaseMrzViewModel.MrzState.Presentation || mrzState.value is BaseMrzViewModel.MrzState.Success) {
                    ScanCompletionOverlay(completionOverlay = sdkConfiguration.successOverlay)
                }

                // The dialog receives the collected State, so changes to showIntroDialog reach it
                // without this scope reading the value.
                val showDialog = mrzScannerViewModel.showIntroDialog.collectAsState()
                val introScreen = sdkConfiguration.introScreen
                // The dialog composes after the scaffold and the overlay, so it is drawn on top of
                // both.
                MrzIntroductionDialog(
                    showIntroDialog = showDialog,
                    config = introScreen,
                    onIntroDialogDismiss = remember(mrzScannerViewModel) {
                        {
                            mrzScannerViewModel.onIntroDialogDismiss()
                        }
                    },
                )
            } else {
                // Denied, or not yet answered, camera access replaces the whole scanner with the
                // configured permission screen.
                val cameraPermission = sdkConfiguration.cameraPermission
                // Keyed on the close callback, so a new onMrzScannerClosed from the caller yields
                // a fresh lambda for onClose.
                val onCancelledCallback = remember(onMrzScannerClosed) {
                    {
                        onMrzScannerClosed(Result.OperationCanceledError("Canceled by user"))
                    }
                }
                // Camera permission screen
                GalleroCameraPermissionView(
                    modifier = Modifier.fillMaxSize(),
                    permissionConfig = cameraPermission,
                    onClose = onCancelledCallback,
                )
            }
        }
    }
}

/**
 * Portrait boxes, where height exceeds width, get a 96 dp offset and any other shape gets 16 dp;
 * the bottom safe area inset is added to the chosen offset.
 */
@Composable
internal fun BoxWithConstraintsScope.calculateActionBarBottomPadding(): Dp {
    val newOffset = if (maxHeight > maxWidth) {
        96.dp
    } else {
        16.dp
    }
    // Action bar offset + bottom safe area padding
    val currentDensity = LocalDensity.current
    // Converting to pixels and back returns the same Dp up to float rounding; for example, 96 dp
    // at density 2.75 is 264 px, which becomes 96 dp again.
    val heightAsDp = with(currentDensity) { newOffset.toPx().toDp() }
    // The safe-area bottom inset keeps the action bar above system navigation.
    val sheetOffset = getSaveAreaPadding().calculateBottomPadding()
    return heightAsDp + sheetOffset
}

/**
 * The result is bottomGuidanceMaxSize scaled by height over width, capped at the max and floored
 * at the min. A 411 by 891 portrait box has a ratio of about 2.17, so the cap applies; an 891 by
 * 411 landscape box scales the max by about 0.46 and raises it to the min if that falls lower.
 */
@Composable
internal fun BoxWithConstraintsScope.calculateBottomHintMinSize(): Dp =
    maxOf(
        a = Constants.Ui.bottomGuidanceMinSize,
        b = minOf(
            a = Constants.Ui.bottomGuidanceMaxSize,
            b = Constants.Ui.bottomGuidanceMaxSize * (maxHeight / maxWidth),
        ),
    )

/**
 * Draws the preset's sample MRZ lines, one equal-weight row per line, in a white monospace style.
 */
@Composable
internal fun MrzExampleLayout(mrzPreset: MrzFinderLayoutPreset) {
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        contentAlignment = Alignment.Center,
    ) {
        // With no height measured, nothing is composed, so no weighted rows are laid out in zero
        // space.
        if (constraints.maxHeight == 0) {
            return@BoxWithConstraints
        }
        // Each line sits in a Box of weight 1f, so two-line presets split the height in halves and
        // three-line presets in thirds.
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
            // A 30 sp monospace size gives every character the same width, like the fixed columns
            // of an MRZ; GalleroResponsiveText may scale it down by up to 1.5f so each line stays
            // on one line.
            val mrzPreviewTextStyle = LocalGalleroTheme.current.typography.subtitle2.copy(
                color = Color.White,
                fontSize = 30.sp,
                fontFamily = FontFamily.Monospace,
            )
            // The rows are chosen by the preset's runtime type; NoLayoutPreset leaves the Column
            // empty.
            when (mrzPreset) {
                is TwoLineMrzFinderLayoutPreset -> {
                    Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.Center) {
                        GalleroResponsiveText(
                            text = mrzPreset.mrzTextLine1.textValue(),
                            color = Color.White,
                            style = mrzPreviewTextStyle,
                            maximumDownScaleFactor = 1.5f,
                            maxLines = 1,
                        )
                    }
                    Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.Center) {
                        GalleroResponsiveText(
                            text = mrzPreset.mrzTextLine2.textValue(),
                            color = Color.White,
                            style = mrzPreviewTextStyle,
                            maximumDownScaleFactor = 1.5f,
                            maxLines = 1,
                        )
                    }
                }
                is ThreeLineMrzFinderLayoutPreset -> {
                    Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.Center) {
                        GalleroResponsiveText(
                            text = mrzPreset.mrzTextLine1.textValue(),
                            color = Color.White,
                            style = mrzPreviewTextStyle,
                            maximumDownScaleFactor = 1.5f,
                            maxLines = 1,
                        )
                    }
                    Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.Center) {
                        GalleroResponsiveText(
                            text = mrzPreset.mrzTextLine2.textValue(),
                            color = Color.White,
                            style = mrzPreviewTextStyle,
                            maximumDownScaleFactor = 1.5f,
                            maxLines = 1,
                        )
                    }
                    Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.Center) {
                        GalleroResponsiveText(
                            text = mrzPreset.mrzTextLine3.textValue(),
                            color = Color.White,
                            style = mrzPreviewTextStyle,
                            maximumDownScaleFactor = 1.5f,
                            maxLines = 1,
                        )
                    }
                }
                is NoLayoutPreset -> {
                    // No example text without a layout preset
                }
            }
        }
    }
}

/**
 * Holds the camera action bar in a box of fixed height, passing the torch, camera module,
 * flash-button and zoom flows as collected State objects.
 */
@Composable
private fun MrzActionBar(
    modifier: Modifier = Modifier,
    configuration: MrzScannerScreenConfiguration,
    viewModel: BaseMrzViewModel,
) {
    Column(horizontalAlignment = Alignment.CenterHorizontally, modifier = modifier) {
        Box(
            modifier = Modifier.height(Constants.Ui.actionBarHeight),
            contentAlignment = Alignment.TopStart,
        ) {
            GalleroCameraActionBar(
                config = configuration.actionBar,
                flashEnabled = viewModel.torchEnabled.collectAsState(),
                cameraModule = viewModel.cameraModule.collectAsState(),
                flashButtonEnabled = viewModel.flashButtonEnabled.collectAsState(),
                zoomState = viewModel.zoomFactorUi.collectAsState(),
                onAction = remember(viewModel) {
                    { action: UiAction ->
                        viewModel.onAction(action)
                    }
                },
            )
        }
    }
}

/**
 * Three previews share a 411 by 891 dp device: the default, a Japanese locale, and one with system
 * UI on a dark grey background.
 */
@Preview(device = "spec:width=411dp,height=891dp")
@Preview(device = "spec:width=411dp,height=891dp", locale = "ja")
@Preview(
    device = "spec:width=411dp,height=891dp",
    showSystemUi = true,
    showBackground = true,
    backgroundColor = 0xFF404040,
)
@Composable
private fun PreviewSingleMode() {
    // The preview provides a theme built from a default Palette with no localization map.
    CompositionLocalProvider(
        LocalGalleroTheme provides GalleroTheme(
            Palette(),
        ),
    ) {
    }
}

// Collects every String field of the localization, keyed by field name
private fun MrzScannerScreenTextLocalization.mappedStrings(): Map<String, String> =
    MrzScannerScreenTextLocalization::class.java
        .declaredFields
        .mapNotNull {
            // Private fields must be made accessible before Field.get can read them; access is
            // switched off again after each read.
            it.isAccessible = true
            // Only fields whose declared type is exactly String produce a pair, and every other
            // field maps to null and is dropped. declaredFields covers only this class and not its
            // supertypes, and field names within one class are unique, so toMap never drops a
            // duplicate key.
            val item = if (it.type == String::class.java) Pair(it.name, it.get(this@mappedStrings) as String) else null
            it.isAccessible = false
            item
        }.toMap()
