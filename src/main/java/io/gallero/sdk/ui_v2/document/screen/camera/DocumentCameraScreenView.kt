/*
 * Builds the document camera screen in Compose. It reads state flows from the view model, checks
 * the camera permission and then shows either the permission view or a scaffold. The scaffold
 * holds the camera preview with its polygon overlay, animated user guidance and a bottom bar. The
 * bottom bar reports its measured size into shared state. That size sets the camera padding, the
 * finder's safe area and the guidance padding, and which of these it affects depends on the layout
 * orientation and the bottom bar mode. An auto-snapping controller is created once the camera view
 * is ready and kept in state. Effects keyed on auto capture and progress switch it on and off, and
 * it is cleared when the screen leaves composition.
 */
package io.gallero.sdk.ui_v2.document.screen.camera

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.PermissionStatus
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.rememberPermissionState
import io.gallero.sdk.camera.autosnapping.IAutoSnappingController
import io.gallero.sdk.document.DocumentAutoSnappingController
import io.gallero.sdk.documentscanner.DocumentDetectionStatus
import io.gallero.sdk.ui.camera.IGalleroCameraView
import io.gallero.sdk.ui_v2.common.BottomBarMode
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.camera.GalleroComposeCamera
import io.gallero.sdk.ui_v2.common.components.GalleroCameraHint
import io.gallero.sdk.ui_v2.common.components.GalleroCameraPermissionView
import io.gallero.sdk.ui_v2.common.components.GalleroScaffold
import io.gallero.sdk.ui_v2.common.components.getSaveAreaPadding
import io.gallero.sdk.ui_v2.common.components.toFinder
import io.gallero.sdk.ui_v2.common.theme.alphaHideIf
import io.gallero.sdk.ui_v2.common.utils.keepScreenOn
import io.gallero.sdk.ui_v2.common.utils.textValue
import io.gallero.sdk.ui_v2.document.R
import io.gallero.sdk.ui_v2.document.components.camera.CameraIntroductionDialog
import io.gallero.sdk.ui_v2.document.components.camera.CheckMarkLayoutAnimation
import io.gallero.sdk.ui_v2.document.components.camera.DocumentPreviewAnimation
import io.gallero.sdk.ui_v2.document.components.camera.MockLayoutAnimation
import io.gallero.sdk.ui_v2.document.components.camera.PolygonOverlayExtension
import io.gallero.sdk.ui_v2.document.components.camera.ProgressPolygonAnimation
import io.gallero.sdk.ui_v2.document.components.camera.GalleroPolygonArOverlay
import io.gallero.sdk.ui_v2.document.configuration.CameraScreenConfiguration
import io.gallero.sdk.ui_v2.document.configuration.DocumentPolygonConfiguration
import io.gallero.sdk.ui_v2.document.configuration.PageSnapCheckMarkAnimation
import io.gallero.sdk.ui_v2.document.configuration.PageSnapFunnelAnimation
import io.gallero.sdk.ui_v2.document.configuration.GalleroLocalTopBar
import io.gallero.sdk.ui_v2.document.configuration.TopBar
import io.gallero.sdk.ui_v2.document.configuration.UserGuidanceVisibility
import io.gallero.sdk.ui_v2.document.configuration.registerKeyCodeHandler

/**
 * Root screen composable. The view model, its config, the top bar and the snap-feedback overlay
 * are each captured once with remember. The flows are collected every time, so buttons, hints and
 * the bottom bar follow the view model while the screen stays alive.
 */
@OptIn(ExperimentalPermissionsApi::class)
@Composable
fun DocumentCameraScreenView(
    modifier: Modifier = Modifier,
    viewModelProvider: () -> DocumentCameraViewModel,
    onBackClicked: () -> Unit = {},
) {
    // The provider runs only on the first composition. Later recompositions keep this instance
    // even if a different provider is passed.
    val viewModel = remember { viewModelProvider() }
    // The config is captured once. All layout helpers below read this snapshot, although the outer
    // background reads viewModel.config directly.
    val config = remember { viewModel.config }

    // True in an IDE preview. In that case the permission request and the camera frame handler
    // setup are skipped, and the camera is treated as permitted.
    val previewMode = LocalInspectionMode.current
    val coroutineScope = rememberCoroutineScope()

    // These two are kept as State objects instead of delegated values, so callbacks and child
    // composables can read the current value when they run. The auto-snapping callback in
    // initUiOnCameraReady depends on this.
    val autoCapture = viewModel.autoSnappingEnabled.collectAsState()
    val currentStep = viewModel.uiSteps.collectAsState()
    val flashCanBeEnabled by viewModel.flashButtonEnabled.collectAsState()
    val torchEnabled by viewModel.torchEnabled.collectAsState()
    val showProgress by viewModel.showProgress.collectAsState()
    val capturedPages by viewModel.pagesCount.collectAsState()
    val lastPreviewUriToDisplay by viewModel.lastPreviewUriToDisplay.collectAsState()
    val isPageCounterVisible by viewModel.showPagePreviewCounter.collectAsState()

    // The top bar object is built once. Title and cancel button are lambdas, so they read config
    // when called. The intro button's enabled flag is collected inside the actions content, so it
    // still recomposes when that flow changes.
    val galleroLocalTopBar = remember {
        GalleroLocalTopBar(
            title = { config.topBarTitle },
            cancelButton = { config.topBarBackButton },
            color = viewModel.appearance.topBarBackgroundColor,
            actions = {
                if (config.topBarIntroButton.visible) {
                    // The description is resolved in the actions content and then assigned inside
                    // the semantics block, together with the Button role for accessibility
                    // services.
                    val description = config.topBarIntroButton.accessibilityDescription.textValue()
                    IconButton(
                        modifier = Modifier.semantics {
                            contentDescription = description
                            role = Role.Button
                        },
                        onClick = IntroIconClickReference(viewModel),
                        enabled = viewModel.introDialogButtonEnabled.collectAsState().value,
                    ) {
                        IntroButtonIcon(config)()
                    }
                }
            },
        )
    }

    // The overlay color is only meaningful for the funnel animation. Every other feedback mode
    // gets transparent.
    val feedbackMode = config.captureFeedback.snapFeedbackMode
    val animationOverlayColor = (
        if (feedbackMode is PageSnapFunnelAnimation) {
            feedbackMode.overlayColor
        } else {
            GalleroColor(Color.Transparent)
        }
    ).colorOrPalette()

    // Picks the snap-feedback overlay from the configured mode. A funnel mode gets
    // DocumentPreviewAnimation with the overlay color, a check-mark mode gets
    // CheckMarkLayoutAnimation, and any other mode gets MockLayoutAnimation. All three share the
    // snap preview bitmap and call onResultShown when the preview ends. Because this is remembered
    // without keys, the mode and the overlay color from the first composition are kept.
    val previewOverlay: PolygonOverlayExtension = remember {
        config.captureFeedback.snapFeedbackMode.let {
            when (it) {
                is PageSnapFunnelAnimation -> DocumentPreviewAnimation(
                    overlayColor = animationOverlayColor,
                    preview = viewModel.snapPreviewBitmap,
                    coroutineScope = coroutineScope,
                    onPreviewEnded = { viewModel.onResultShown() },
                )

                is PageSnapCheckMarkAnimation -> CheckMarkLayoutAnimation(
                    coroutineScope = coroutineScope,
                    config = it,
                    preview = viewModel.snapPreviewBitmap,
                    onPreviewEnded = { viewModel.onResultShown() },
                )

                else -> MockLayoutAnimation(
                    preview = viewModel.snapPreviewBitmap,
                    onPreviewEnded = { viewModel.onResultShown() },
                )
            }
        }
    }

    // Used by the bottom bar's size callback to turn measured pixels into dp.
    val density = LocalDensity.current

    // The outer container keeps the screen on as the view model asks and routes key codes to the
    // view model. The key handler lambda is remembered per view model, so its identity stays
    // stable across recompositions.
    Box(
        modifier
            .keepScreenOn(viewModel.keepScreenOn)
            .registerKeyCodeHandler(
                key = "Camera Key Handler",
                onKeyCode = remember(viewModel) { { viewModel.onKeyCode(it) } },
            )
            .background(viewModel.config.backgroundColor.colorOrPalette()),
    ) {
        Box(Modifier.fillMaxSize()) {
            // In preview mode this is always true. Otherwise it mirrors the live camera permission
            // status.
            val permissionGranted = if (!previewMode) {
                val cameraPermissionState = rememberPermissionState(android.Manifest.permission.CAMERA)
                // Keyed on the granted flag, so the view model gets the initial value and every
                // later change of it.
                LaunchedEffect(cameraPermissionState.status.isGranted) {
                    viewModel.permissionEnabled.value = cameraPermissionState.status.isGranted
                }
                // Denied(false) means denied with no rationale to show. That is the only case in
                // which the system dialog is launched automatically, once each time this branch
                // is entered.
                if (cameraPermissionState.status == PermissionStatus.Denied(false)) {
                    // The request is launched with a Unit key, so it runs once while this branch
                    // stays in composition and runs again if the branch is entered anew.
                    if (!LocalInspectionMode.current) {
                        LaunchedEffect(Unit) {
                            cameraPermissionState.launchPermissionRequest()
                        }
                    }
                }
                // A denial with a rationale does not launch the request. It just leads to the
                // permission view below.
                cameraPermissionState.status.isGranted
            } else {
                true
            }

            // Stays null until initUiOnCameraReady stores a controller. It also stays null in
            // preview mode, or when the view model exposes no frame handler after registering
            // handlers. The effects below are no-ops while it is null.
            val documentAutosnappingController = remember { mutableStateOf<DocumentAutoSnappingController?>(null) }

            // Both effects apply the same rule, enabled only when auto capture is on and no
            // progress is shown. Each one is keyed on one of the two inputs, so a change in either
            // input re-applies the rule. For example, auto capture on with progress shown gives
            // disabled, and the controller is enabled again when progress ends.
            LaunchedEffect(autoCapture.value) {
                documentAutosnappingController.value?.enabled = autoCapture.value && !showProgress
            }

            // Re-applies the rule when showProgress flips. Together with the effect above, this
            // covers any change of either input.
            LaunchedEffect(showProgress) {
                documentAutosnappingController.value?.enabled = autoCapture.value && !showProgress
            }

            // Drops the controller reference when the screen leaves composition, so the effects
            // and callers no longer reach it.
            DisposableEffect(Unit) {
                onDispose {
                    documentAutosnappingController.value = null
                }
            }

            // The same resolved color is used for the scaffold, its background parameter and the
            // bottom bar's solid or gradient fill, so these areas blend together.
            val cameraScreenBackgroundColor = config.backgroundColor.colorOrPalette()

            // The intro dialog is shown only in the granted branch, so it never appears above the
            // permission view.
            if (permissionGranted) {
                GalleroScaffold(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(cameraScreenBackgroundColor),
                    topBar = {
                        TopBar(galleroLocalTopBar, !showProgress, goBack = onBackClicked)
                    },
                    overlayContentWithTopBar = false,
                    backgroundColor = cameraScreenBackgroundColor,
                ) { paddingValues ->
                    val bottomBarWidth = remember { mutableStateOf(0.dp) }
                    // Width and height start at 0.dp. The first layout pass therefore reserves
                    // nothing, and the real values arrive from the bottom bar's onSizeChanged,
                    // which triggers a recomposition with correct padding.
                    val bottomBarHeight = remember { mutableStateOf(0.dp) }
                    BoxWithConstraints(
                        modifier = Modifier.fillMaxSize(),
                    ) {
                        // A square area counts as vertical. In vertical layout the bar sits at the
                        // bottom and its height matters. Otherwise it sits at the end and its
                        // width matters.
                        val isVerticalLayout = maxHeight >= maxWidth
                        // Camera padding and finder insets complement each other. With a SOLID bar
                        // the camera itself is shrunk by the bar size and the finder gets no
                        // inset. With GRADIENT or HIDDEN the camera extends under the bar and the
                        // finder is inset by the bar size instead.
                        GalleroComposeCamera(
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(
                                    end = calculateCameraEndPadding(isVerticalLayout, config, bottomBarWidth.value),
                                    bottom = calculateCameraBottomPadding(
                                        isVerticalLayout,
                                        config,
                                        bottomBarHeight.value,
                                    ),
                                ),
                            viewModelProvider = { viewModel },
                            finderConfiguration = config.viewFinder.toFinder(
                                safeAreaInsets = PaddingValues(
                                    end = calculateFinderEndSafeArea(isVerticalLayout, config, bottomBarWidth),
                                    bottom = calculateFinderBottomSafeArea(
                                        isVerticalLayout,
                                        config,
                                        bottomBarHeight.value,
                                    ),
                                ),
                            ),
                            // The polygons are laid over the camera's own area, which the bar may shrink.
                            cameraArOverlay = { PolygonOverlayLayer(documentAutosnappingController, config.polygon, viewModel, previewOverlay, autoCapture)() },
                            onViewCreated = { camera ->
                                initUiOnCameraReady(
                                    previewMode,
                                    viewModel,
                                    camera,
                                    documentAutosnappingController,
                                    autoCapture,
                                    config,
                                )
                            },
                        )
                        // Children of this Box draw in order, so guidance sits above the camera
                        // and its polygon overlay, and the bottom bar above everything.
                        UserGuidance(
                            modifier = Modifier.fillMaxSize(),
                            currentStep = currentStep,
                            config = config,
                            viewModelProvider = { viewModel },
                            isVerticalLayout = isVerticalLayout,
                            topHintSize = paddingValues.calculateTopPadding(),
                            bottomBarWidth = bottomBarWidth.value,
                            bottomBarHeight = bottomBarHeight.value,
                        )
                        // The bar is aligned to the side chosen by isVerticalLayout. Its measured
                        // size feeds the padding state above. Import, auto-snap toggle and torch
                        // are disabled while progress is shown, and the torch button appears only
                        // when the view model allows flash.
                        CameraBottomBar(
                            modifier = Modifier
                                .align(if (isVerticalLayout) Alignment.BottomCenter else Alignment.CenterEnd)
                                .calculateBottomBarBackground(
                                    config.bottomBar.bottomBarMode,
                                    cameraScreenBackgroundColor,
                                    isVerticalLayout,
                                )
                                .onSizeChanged { size ->
                                    with(density) {
                                        // The measured pixels are converted with the current
                                        // density. For example, 1080 px at density 2.625 becomes
                                        // about 411.4 dp.
                                        bottomBarWidth.value = size.width.toDp()
                                        bottomBarHeight.value = size.height.toDp()
                                    }
                                },
                            config = config.bottomBar,
                            autosnapping = autoCapture.value,
                            progress = showProgress,
                            torch = torchEnabled,
                            importEnabled = !showProgress,
                            autoSnappingEnabled = !showProgress,
                            torchEnabled = !showProgress,
                            torchButtonVisible = flashCanBeEnabled,
                            onImportClicked = ImportClickAction(viewModel),
                            onSnapModeClicked = SnapModeClickAction(viewModel),
                            onSnapClicked = SnapClickAction(viewModel),
                            onTorchClicked = TorchClickAction(viewModel),
                            onPagesPreviewClicked = PagesPreviewClickAction(viewModel),
                            pagesCount = capturedPages,
                            previewUri = lastPreviewUriToDisplay,
                            showPageCounter = isPageCounterVisible,
                        )
                    }
                }

                // The dialog takes the show flag as a State, so it can react to the flow without
                // this screen recomposing.
                CameraIntroductionDialog(
                    viewModel.showIntroDialog.collectAsState(),
                    viewModel.config.introduction,
                    viewModel::dismissIntroDialog,
                )
            } else {
                // Shown when the permission is not granted. The deny callback goes to the view
                // model.
                GalleroCameraPermissionView(
                    Modifier.fillMaxSize(),
                    config.cameraPermission,
                    0.dp,
                    viewModel::onPermissionDeny,
                )
            }
        }
    }
}

/**
 * Computes the finder's end inset, used only in horizontal layout. SOLID returns 0 because the
 * camera padding already keeps the camera clear of the bar. The other modes return the bar width,
 * for example 96.dp for a 96.dp wide gradient bar. This function takes the MutableState and reads
 * its value here, unlike the other helpers, which take plain Dp values.
 */
@Composable
private fun calculateFinderEndSafeArea(
    isVertical: Boolean,
    config: CameraScreenConfiguration,
    bottomBarWidth: MutableState<Dp>,
): Dp =
    if (isVertical) {
        0.dp
    } else {
        when (config.bottomBar.bottomBarMode) {
            BottomBarMode.SOLID -> 0.dp
            else -> bottomBarWidth.value
        }
    }

/**
 * Computes the finder's bottom inset, used only in vertical layout. It returns the bar height for
 * GRADIENT and HIDDEN and 0 for SOLID. This mirrors calculateCameraBottomPadding, so the bar's
 * height is reserved exactly once, either in the camera padding or in the finder inset.
 */
@Composable
private fun calculateFinderBottomSafeArea(
    isVertical: Boolean,
    config: CameraScreenConfiguration,
    bottomBarHeight: Dp,
): Dp =
    if (isVertical) {
        when (config.bottomBar.bottomBarMode) {
            BottomBarMode.SOLID -> 0.dp
            else -> bottomBarHeight
        }
    } else {
        0.dp
    }

/**
 * Computes the camera's end padding. In horizontal layout a SOLID bar shrinks the camera by the
 * bar width. The other two modes let the preview run under the bar. The when lists all three
 * modes, so adding a mode requires a branch here.
 */
@Composable
private fun calculateCameraEndPadding(
    isVertical: Boolean,
    config: CameraScreenConfiguration,
    bottomBarWidth: Dp,
): Dp =
    if (isVertical) {
        0.dp
    } else {
        when (config.bottomBar.bottomBarMode) {
            BottomBarMode.SOLID -> bottomBarWidth
            BottomBarMode.HIDDEN,
            BottomBarMode.GRADIENT,
            -> 0.dp
        }
    }

/**
 * Computes the camera's bottom padding in vertical layout. A SOLID bar subtracts its height.
 * HIDDEN and GRADIENT return 0, so the preview reaches the bottom edge.
 */
@Composable
private fun calculateCameraBottomPadding(
    isVertical: Boolean,
    config: CameraScreenConfiguration,
    bottomBarHeight: Dp,
): Dp =
    if (isVertical) {
        when (config.bottomBar.bottomBarMode) {
            BottomBarMode.SOLID -> bottomBarHeight
            BottomBarMode.HIDDEN,
            BottomBarMode.GRADIENT,
            -> 0.dp
        }
    } else {
        0.dp
    }

/**
 * Guidance ignores the bar mode. It always stays clear of the bar on the bar's side, even when the
 * bar is HIDDEN, because the bar is still measured.
 */
@Composable
private fun calculateUserGuidanceEndPadding(
    isVertical: Boolean,
    bottomBarWidth: Dp,
): Dp =
    if (isVertical) {
        0.dp
    } else {
        bottomBarWidth
    }

/**
 * Bottom counterpart of the guidance end padding. It reserves the bar height only in vertical
 * layout.
 */
@Composable
private fun calculateUserGuidanceBottomPadding(
    isVertical: Boolean,
    bottomBarHeight: Dp,
): Dp =
    if (isVertical) {
        bottomBarHeight
    } else {
        0.dp
    }

/**
 * Draws the detected document polygon through GalleroPolygonArOverlay. The OK and not-OK styles
 * come from the polygon config, and the extension list adds an auto-snap progress animation and an
 * optional preview overlay. Corner radius and stroke width are config values in dp, converted to
 * pixels with the current density. Every style lambda reads isPolygonEnabled when it is invoked.
 */
@Composable
internal fun PolygonOverlay(
    polygons: DocumentPolygonConfiguration,
    viewModelProvider: () -> DocumentCameraViewModel,
    previewOverlayProvider: () -> PolygonOverlayExtension?,
    autoCapture: State<Boolean>,
) {
    // The density, and the stroke and fill colors read just below, are captured by the remembered
    // progress animation on first composition. The OK and not-OK style lambdas use the values of
    // the current composition.
    val density = LocalDensity.current
    // Like the screen, the provider is called once and the instance is kept.
    val viewModel = remember { viewModelProvider() }
    val polygonColorNotOk = polygons.documentNotOk.strokeColor.colorOrPalette()
    val polygonColorOk = polygons.documentOk.strokeColor.colorOrPalette()
    val polygonBackgroundColorNotOk = polygons.documentNotOk.fillColor.colorOrPalette()
    val polygonBackgroundColorOk = polygons.documentOk.fillColor.colorOrPalette()
    val drawPolygons by viewModel.drawPolygon.collectAsState()
    val strokeColor = polygons.autoSnapProgress.strokeColor.colorOrPalette()
    val fillColor = polygons.autoSnapProgress.fillColor.colorOrPalette()
    // Created once and driven by the autoCapture State, so the animation sees toggles without
    // being rebuilt.
    val progressPolygonAnimation = remember {
        ProgressPolygonAnimation(
            getPolygonStyle = {
                it.copy(
                    drawPolygon = viewModel.isPolygonEnabled.value,
                    cornerRadius = with(density) { polygons.autoSnapProgress.cornerRadius.dp.toPx() },
                    strokeWidth = with(density) { polygons.autoSnapProgress.strokeWidth.dp.toPx() },
                    strokeColor = strokeColor,
                    fillColor = fillColor,
                )
            },
            autoSnapProgressEnabled = autoCapture,
        )
    }

    // listOfNotNull omits the preview overlay when the provider returns null, leaving only the
    // progress animation. The list order puts the progress animation first.
    GalleroPolygonArOverlay(
        dataFlow = viewModel.arDataFlow,
        drawPolygon = drawPolygons,
        polygonOverlayExtension = listOfNotNull(
            progressPolygonAnimation,
            previewOverlayProvider(),
        ),
        getOkPolygonStyle = {
            it.copy(
                drawPolygon = viewModel.isPolygonEnabled.value,
                cornerRadius = with(density) { polygons.documentOk.cornerRadius.dp.toPx() },
                strokeWidth = with(density) { polygons.documentOk.strokeWidth.dp.toPx() },
                strokeColor = polygonColorOk,
                fillColor = polygonBackgroundColorOk,
            )
        },
        getNotOkPolygonStyle = {
            it.copy(
                drawPolygon = viewModel.isPolygonEnabled.value,
                cornerRadius = with(density) { polygons.documentNotOk.cornerRadius.dp.toPx() },
                strokeWidth = with(density) { polygons.documentNotOk.strokeWidth.dp.toPx() },
                strokeColor = polygonColorNotOk,
                fillColor = polygonBackgroundColorNotOk,
            )
        },
    )
}

/**
 * Runs when the camera view is created. Outside preview mode it registers the view model's frame
 * handlers first, because frameHandler is read right after. Only when a handler exists does it
 * attach and configure an auto-snapping controller and publish it to the shared state.
 */
private fun initUiOnCameraReady(
    previewMode: Boolean,
    viewModel: DocumentCameraViewModel,
    camera: IGalleroCameraView,
    documentAutosnappingController: MutableState<DocumentAutoSnappingController?>,
    autoCapture: State<Boolean>,
    config: CameraScreenConfiguration,
) {
    if (!previewMode) {
        viewModel.registerFrameHandlers(camera)
        viewModel.frameHandler?.let {
            val autoSnappingController = DocumentAutoSnappingController.attach(camera, it)
            autoSnappingController.autoSnappingCallback = object : IAutoSnappingController.Callback {
                // Returns true only when auto capture is off, and only in that case notifies the
                // view model. The value is read at call time, so a toggle takes effect without
                // attaching a new controller.
                override fun onAutoSnapping(): Boolean {
                    return (!autoCapture.value).also {
                        if (it) {
                            viewModel.onAutoSnappingTriggered()
                        }
                    }
                }
            }
            // Autofocus before a snap is turned off and shake detection is turned on for every
            // attached controller. The sensitivity comes from the camera configuration as a Float.
            autoSnappingController.forceAutofocusBeforeSnap = false
            autoSnappingController.isShakeDetectionEnabled = true
            autoSnappingController.sensitivity = config.cameraConfiguration.autoSnappingSensitivity.toFloat()
            // The initial enabled value follows only autoCapture. showProgress is applied later by
            // the effects in the screen, and only when one of their keys changes.
            autoSnappingController.enabled = autoCapture.value
            // The controller is published last, so the screen only ever holds a fully configured
            // one.
            documentAutosnappingController.value = autoSnappingController
        }
    }
}

/**
 * Cross-fades between guidance layouts as the scanning step changes. New content fades in over 150
 * ms and old content fades out over 250 ms. ShowGuidance and Delay show the assistance overlay in
 * full or compact form. Scanning shows a hint that follows the live detection status. Saving,
 * QualityAnalyze and Capturing show the fixed capturing title. Any other step shows an empty box.
 */
@Composable
private fun UserGuidance(
    modifier: Modifier,
    currentStep: State<ScanningState>,
    config: CameraScreenConfiguration,
    viewModelProvider: () -> DocumentCameraViewModel,
    isVerticalLayout: Boolean,
    topHintSize: Dp,
    bottomBarWidth: Dp,
    bottomBarHeight: Dp,
) {
    val viewModel = remember { viewModelProvider() }
    val autoSnappingEnabled = viewModel.autoSnappingEnabled.collectAsState()
    val detectionResult = viewModel.scanningResultFlow.collectAsState()
    // The base fade duration. The fade-out adds 100 ms on top, so old content lingers briefly
    // under the new content.
    val delayInMillis = 150
    AnimatedContent(
        targetState = currentStep.value,
        modifier = modifier,
        transitionSpec = {
            fadeIn(animationSpec = tween(delayInMillis))
                .togetherWith(fadeOut(animationSpec = tween(delayInMillis + 100)))
        },
        label = "user_guidance_content",
    ) { targetState ->
        when (targetState) {
            is ShowGuidance ->
                AssistanceOverlay(
                    modifier = Modifier.fillMaxSize(),
                    config = config,
                    showFullVersion = targetState.showFullGuidance,
                    isVerticalLayout = isVerticalLayout,
                    autoSnappingEnabled = autoSnappingEnabled.value,
                    topHintSize = topHintSize,
                    bottomBarWidth = bottomBarWidth,
                    bottomBarHeight = bottomBarHeight,
                )

            is Scanning ->
                DetectionStatusHint(
                    detectionStatus = detectionResult.value?.status,
                    customText = null,
                    autoSnappingEnabled = autoSnappingEnabled.value,
                    isVerticalLayout = isVerticalLayout,
                    config = config,
                    topHintSize = topHintSize,
                    bottomBarWidth = bottomBarWidth,
                    bottomBarHeight = bottomBarHeight,
                )

            is Saving,
            is QualityAnalyze,
            is Capturing,
            ->
                DetectionStatusHint(
                    detectionStatus = null,
                    customText = config.userGuidance.statesTitles.capturing.textValue(),
                    autoSnappingEnabled = autoSnappingEnabled.value,
                    isVerticalLayout = isVerticalLayout,
                    config = config,
                    topHintSize = topHintSize,
                    bottomBarWidth = bottomBarWidth,
                    bottomBarHeight = bottomBarHeight,
                )

            is Delay ->
                AssistanceOverlay(
                    modifier = Modifier.fillMaxSize(),
                    config = config,
                    showFullVersion = targetState.showFullGuidance,
                    isVerticalLayout = isVerticalLayout,
                    autoSnappingEnabled = autoSnappingEnabled.value,
                    topHintSize = topHintSize,
                    bottomBarWidth = bottomBarWidth,
                    bottomBarHeight = bottomBarHeight,
                )

            else -> Box(modifier = Modifier.fillMaxSize())
        }
    }
}

/**
 * Shows a single centered hint whose text follows the detection status, with a 50 ms cross-fade
 * when the status changes. Two padding layers apply: the first keeps it below the top hint area
 * and above the bottom safe area, and the second keeps it clear of the bottom bar on the bar's
 * side. Visibility follows the user guidance visibility setting.
 */
@Composable
private fun DetectionStatusHint(
    detectionStatus: DocumentDetectionStatus?,
    customText: String?,
    autoSnappingEnabled: Boolean,
    isVerticalLayout: Boolean,
    config: CameraScreenConfiguration,
    topHintSize: Dp,
    bottomBarWidth: Dp,
    bottomBarHeight: Dp,
) {
    val userHintEnabled = userHintEnabled(config, autoSnappingEnabled)
    AnimatedContent(
        targetState = detectionStatus,
        modifier = Modifier.fillMaxSize(),
        transitionSpec = {
            fadeIn(animationSpec = tween(50))
                .togetherWith(
                    fadeOut(
                        animationSpec =
                            tween(50),
                    ),
                )
        },
        label = "detection_status",
    ) { status ->
        Box(
            Modifier
                .fillMaxSize()
                .padding(
                    top = topHintSize,
                    bottom = getSaveAreaPadding(false, true, false, false).calculateBottomPadding(),
                )
                .padding(
                    start = 0.dp,
                    top = 0.dp,
                    end = calculateUserGuidanceEndPadding(isVerticalLayout, bottomBarWidth),
                    bottom = calculateUserGuidanceBottomPadding(isVerticalLayout, bottomBarHeight),
                ),
            contentAlignment = Alignment.TopStart,
        ) {
            // A custom text overrides the status mapping. The capturing states use this to show
            // one fixed title whatever the status is.
            val hintText = customText ?: getStatusText(status, autoSnappingEnabled, config)

            GalleroCameraHint(
                visible = userHintEnabled,
                modifier = Modifier
                    .wrapContentWidth()
                    .align(Alignment.Center),
                background = config.userGuidance.background,
                text = config.userGuidance.title.copy(text = hintText),
            )
        }
    }
}

/**
 * Maps a detection status to the configured guidance text. null and NOT_ACQUIRED fall back to the
 * default title. OK depends on auto-snapping, giving readyToCapture when it is on and
 * captureManual when it is off. The three partially-visible or off-center statuses share one text,
 * and both dark statuses share tooDark. The when has no else branch, so a new status value needs a
 * branch here.
 */
private fun getStatusText(
    status: DocumentDetectionStatus?,
    autoSnappingEnabled: Boolean,
    config: CameraScreenConfiguration,
): String =
    when (status) {
        null -> config.userGuidance.title.text
        DocumentDetectionStatus.OK -> {
            val statesTitles = config.userGuidance.statesTitles
            if (autoSnappingEnabled) {
                statesTitles.readyToCapture
            } else {
                statesTitles.captureManual
            }
        }

        DocumentDetectionStatus.OK_BUT_TOO_SMALL -> config.userGuidance.statesTitles.tooSmall
        DocumentDetectionStatus.OK_BUT_BAD_ANGLES -> config.userGuidance.statesTitles.badAngles
        DocumentDetectionStatus.OK_BUT_BAD_ASPECT_RATIO -> config.userGuidance.statesTitles.badAspectRatio
        DocumentDetectionStatus.OK_BUT_ORIENTATION_MISMATCH ->
            config.userGuidance.statesTitles.orientationMismatch
        DocumentDetectionStatus.ERROR_NOTHING_DETECTED -> config.userGuidance.statesTitles.noDocumentFound
        DocumentDetectionStatus.ERROR_TOO_DARK -> config.userGuidance.statesTitles.tooDark
        DocumentDetectionStatus.NOT_ACQUIRED -> config.userGuidance.title.text
        DocumentDetectionStatus.OK_BUT_TOO_DARK -> config.userGuidance.statesTitles.tooDark
        DocumentDetectionStatus.ERROR_PARTIALLY_VISIBLE -> config.userGuidance.statesTitles.textHintOffCenter
        DocumentDetectionStatus.ERROR_PARTIALLY_VISIBLE_TOO_CLOSE ->
            config.userGuidance.statesTitles.textHintOffCenter
        DocumentDetectionStatus.OK_BUT_OFF_CENTER -> config.userGuidance.statesTitles.textHintOffCenter
        DocumentDetectionStatus.ERROR_TOO_NOISY -> config.userGuidance.statesTitles.tooNoisy
        DocumentDetectionStatus.OK_BUT_ALREADY_CROPPED -> config.userGuidance.statesTitles.alreadyCropped
    }

/**
 * ENABLED always shows the hint. AUTO_CAPTURE_ONLY shows it only while auto-snapping is on. Any
 * other visibility value hides it.
 */
private fun userHintEnabled(
    config: CameraScreenConfiguration,
    autoSnappingEnabled: Boolean,
): Boolean {
    return config.userGuidance.visibility == UserGuidanceVisibility.ENABLED ||
        (
            (autoSnappingEnabled) &&
                config.userGuidance.visibility == UserGuidanceVisibility.AUTO_CAPTURE_ONLY
        )
}

/**
 * The full version tints the whole area with the assistance background, centers a tinted
 * illustration and puts the hint at the bottom. The compact version stays transparent, sits below
 * the top hint area and centers the hint. In both versions the content is kept clear of the bottom
 * bar on the bar's side.
 */
@Composable
private fun AssistanceOverlay(
    modifier: Modifier = Modifier,
    config: CameraScreenConfiguration,
    showFullVersion: Boolean,
    isVerticalLayout: Boolean,
    autoSnappingEnabled: Boolean,
    topHintSize: Dp,
    bottomBarWidth: Dp,
    bottomBarHeight: Dp,
) {
    // The background is applied before any padding, so the tint covers the full area, including
    // the zones the padding keeps the content out of.
    Box(
        modifier =
            modifier
                .composed {
                    if (showFullVersion) {
                        background(config.scanAssistanceOverlay.backgroundColor.colorOrPalette())
                    } else {
                        background(Color.Transparent)
                    }
                }
                .padding(horizontal = 24.dp)
                .composed {
                    (
                        if (showFullVersion) {
                            padding(top = 40.dp, bottom = 24.dp)
                        } else {
                            padding(top = topHintSize)
                        }
                    ).padding(
                        end = calculateUserGuidanceEndPadding(isVerticalLayout, bottomBarWidth),
                        bottom = calculateUserGuidanceBottomPadding(isVerticalLayout, bottomBarHeight),
                    )
                },
    ) {
        if (showFullVersion) {
            // The illustration is decorative. Its semantics are cleared, so accessibility services
            // skip it.
            Image(
                painter = painterResource(R.drawable.user_guidance),
                contentDescription = "",
                modifier =
                    Modifier
                        .defaultMinSize(minWidth = 228.dp)
                        .align(Alignment.Center)
                        .clearAndSetSemantics { },
                colorFilter = ColorFilter.tint(config.scanAssistanceOverlay.foregroundColor.colorOrPalette()),
            )
        }

        // Unlike DetectionStatusHint, this always shows the default title text rather than a
        // status-specific one.
        val hintEnabled = userHintEnabled(config, autoSnappingEnabled)
        if (hintEnabled) {
            GalleroCameraHint(
                visible = true,
                modifier =
                    Modifier
                        .wrapContentWidth()
                        .align(if (showFullVersion) Alignment.BottomCenter else Alignment.Center),
                background = config.userGuidance.background,
                text = config.userGuidance.title,
            )
        }
    }
}

/**
 * Chooses the bottom bar background from its mode. GRADIENT fades from transparent to the screen
 * color, toward the bottom in vertical layout and toward the end in horizontal layout. SOLID fills
 * it with the screen color. HIDDEN applies alphaHideIf(true). A HIDDEN bar is still measured, so
 * the guidance padding still reserves its size.
 */
@Composable
private fun Modifier.calculateBottomBarBackground(
    bottomBarMode: BottomBarMode,
    backgroundColor: Color,
    isVertical: Boolean,
): Modifier =
    run {
        when (bottomBarMode) {
            BottomBarMode.GRADIENT -> background(
                brush =
                    if (isVertical) {
                        Brush.verticalGradient(
                            colors = listOf(Color.Transparent, backgroundColor),
                        )
                    } else {
                        Brush.horizontalGradient(
                            colors = listOf(Color.Transparent, backgroundColor),
                        )
                    },
                alpha = 1f,
            )

            BottomBarMode.SOLID ->
                background(
                    color = backgroundColor,
                )

            BottomBarMode.HIDDEN -> alphaHideIf(true)
        }
    }
