/*
 * Shows a document-scanning camera screen whose behaviour is driven by composable parameters. A
 * view model is built once from the first parameter values, and later changes reach it through
 * keyed effects. Scanning results are collected from the view model and forwarded to the caller.
 * When the camera view is created, the view model's frame handler is registered on it and an
 * auto-snapping controller is built around them. That controller is then configured by keyed
 * effects and detached when it is replaced or leaves the composition. The camera is only composed
 * once camera permission is granted, or always in inspection mode.
 */
package io.gallero.sdk.ui_v2.document.screen

import android.Manifest
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.PermissionState
import com.google.accompanist.permissions.PermissionStatus
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.rememberPermissionState
import io.gallero.common.Result
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.camera.CaptureInfo
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.camera.autosnapping.IAutoSnappingController
import io.gallero.sdk.document.DocumentAutoSnappingController
import io.gallero.sdk.documentscanner.DocumentDetectionResult
import io.gallero.sdk.documentscanner.DocumentScanner
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.ui.camera.IGalleroCameraView
import io.gallero.sdk.ui_v2.common.CameraModule
import io.gallero.sdk.ui_v2.common.CameraPreviewMode
import io.gallero.sdk.ui_v2.common.camera.GalleroComposeCamera
import io.gallero.sdk.ui_v2.common.camera.TakePictureActionController
import io.gallero.sdk.ui_v2.common.camera.TakePictureClickAction
import io.gallero.sdk.ui_v2.common.camera.ZoomCameraValue
import io.gallero.sdk.ui_v2.common.components.FinderConfiguration
import io.gallero.sdk.ui_v2.document.components.camera.LocalDocumentAutoSnappingControllerProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharedFlow

/**
 * Builds the screen: the camera with an overlay when permission is granted and cameraEnabled is
 * true, otherwise permissionView or nothing. Parameter changes after the first composition reach
 * the camera through effects, not by rebuilding the view model.
 */
@Suppress("LongParameterList", "LongMethod", "CyclomaticComplexMethod")
@OptIn(ExperimentalPermissionsApi::class)
@Composable
fun DocumentScannerCustomUIInternal(
    modifier: Modifier = Modifier,
    cameraEnabled: Boolean = true,
    cameraModule: CameraModule = CameraModule.BACK,
    cameraPreviewMode: CameraPreviewMode = CameraPreviewMode.FILL_IN,
    minFocusDistanceLock: Boolean = false,
    touchToFocusEnabled: Boolean = false,
    torchEnabled: Boolean = false,
    snapAnimationEnabled: Boolean = true,
    zoomLevel: Float = 1f,
    documentScanningEnabled: Boolean = true,
    autoSnappingConfiguration: AutoSnappingConfiguration = AutoSnappingConfiguration(),
    finderConfiguration: FinderConfiguration? = null,
    arPolygonView: @Composable (
        documentDetectionResultFlow: SharedFlow<Pair<DocumentDetectionResult, FrameHandler.Frame>>
    ) -> Unit = { },
    permissionView: @Composable () -> Unit = {},
    documentScannerProvider: () -> Result<DocumentScanner> = { DefaultComposableDocumentScannerProvider() },
    onTakePictureControllerCreated: (TakePictureActionController) -> Unit = {},
    onDocumentScanningResult: (Result<DocumentDetectionResult>) -> Unit = {},
    onTakePictureCalled: () -> Unit = {},
    onTakePictureCanceled: () -> Unit = {},
    onPictureTaken: ((ImageRef, CaptureInfo) -> Unit)? = null,
    onAutoSnapping: () -> Boolean = { true },
) {
    val context = LocalContext.current
    // ViewModel
    val viewModel = remember {
        // remember has no keys, so these arguments, including documentScannerProvider, are read on
        // the first composition only. Later values arrive through InitCameraValueStateListeners.
        // Flash availability comes from the device's package manager, not from the parameters.
        DocumentScannerViewModelInternal(
            initialCameraModule = cameraModule,
            defaultZoomFactor = zoomLevel.toDouble(),
            initialTorchEnabled = torchEnabled,
            initialSnapAnimationEnabled = snapAnimationEnabled,
            initialCameraPreviewMode = cameraPreviewMode,
            scannerWrapper = documentScannerProvider(),
            initialMinFocusDistanceLock = minFocusDistanceLock,
            initialTouchToFocusEnabled = touchToFocusEnabled,
            flashAvailable = context.packageManager.hasSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA_FLASH)
        )
    }

    // Created once per composition and handed out in onTakePictureControllerCreated. Invoking it
    // sends a TakePictureClickAction to the view model, so callers can trigger a capture without a
    // reference to the view model.
    val takePictureActionController = remember {
        TakePictureActionController {
            viewModel.onAction(TakePictureClickAction)
        }
    }

    // Stays null until onViewCreated runs with a frame handler. Because it is state, assigning it
    // recomposes the overlay's composition local and re-keys every effect in
    // InitAutoSnappingParams.
    var autoSnappingController by remember {
        mutableStateOf<DocumentAutoSnappingController?>(null)
    }

    // Keyed on Unit, so a single collector runs for as long as this composable stays composed; it
    // reads the latest documentScanningEnabled and onDocumentScanningResult values.
    val currentDocumentScanningEnabled by rememberUpdatedState(documentScanningEnabled)
    val currentOnDocumentScanningResult by rememberUpdatedState(onDocumentScanningResult)
    LaunchedEffect(Unit) {
        viewModel.scanningResults.collect { result ->
            if (currentDocumentScanningEnabled) {
                currentOnDocumentScanningResult(result)
            }
        }
    }
    // While the controller is still null these effects run and change nothing. Once it is set, the
    // controller is part of every key, so all settings are applied to it again.
    InitAutoSnappingParams(
        autoSnappingConfiguration = autoSnappingConfiguration,
        autoSnappingController = autoSnappingController,
        onAutoSnapping = onAutoSnapping
    )

    InitCameraValueStateListeners(
        zoomLevel = zoomLevel,
        viewModel = viewModel,
        cameraModule = cameraModule,
        torchEnabled = torchEnabled,
        cameraPreviewMode = cameraPreviewMode,
        touchToFocusEnabled = touchToFocusEnabled,
        documentScanningEnabled = documentScanningEnabled,
        minFocusDistanceLock = minFocusDistanceLock,
        snapAnimationEnabled = snapAnimationEnabled,
    )

    // True when composed in inspection mode, such as an IDE preview. This is separate from
    // cameraPreviewMode, which controls how the camera image is laid out.
    val previewMode = LocalInspectionMode.current

    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {

        // No permission state is created in inspection mode, and the null value is treated as
        // granted below.
        val cameraPermissionState = if (previewMode) null else rememberPermissionState(permission = Manifest.permission.CAMERA)
        // Writes the current grant status into the view model, using true when there is no
        // permission state. The coroutine scope argument is ignored.
        val checkPermission = remember(viewModel, cameraPermissionState) {
            { _: CoroutineScope ->
                viewModel.permissionEnabled.value =
                    cameraPermissionState?.let { cameraPermissionState ->
                        cameraPermissionState.status.isGranted
                    } ?: true
            }
        }
        if (cameraPermissionState != null) {
            CheckPermissionStatus(
                cameraPermissionState = cameraPermissionState,
                permissionGrantedBlock = checkPermission
            )
        }

        // Read directly from the permission state, so a grant or revoke recomposes this branch.
        val hasPermission = cameraPermissionState?.status?.isGranted ?: run { true }
        val backgroundColor = Color.Black
        if (!hasPermission) {
            permissionView()
        } else {
            if (cameraEnabled) {
                // This shadows the outer modifier, which has already been applied to the Box. The
                // camera fills whatever size the caller gave the Box.
                val modifier = Modifier.fillMaxSize()
                GalleroComposeCamera(
                    modifier = modifier,
                    viewModelProvider = remember(viewModel) { { viewModel } },
                    cameraBackgroundColor = backgroundColor,
                    finderConfiguration = finderConfiguration,
                    cameraArOverlay = {
                        CompositionLocalProvider(
                            LocalDocumentAutoSnappingControllerProvider provides autoSnappingController
                        ) {
                            // The overlay gets the auto-snapping controller through the
                            // composition local, so it sees null until the camera view has been
                            // created.
                            DocumentScannerCustomUIInternalOverlay(
                                arPolygonView = arPolygonView,
                                documentScannerViewModelInternal = viewModel
                            )
                        }
                    },
                    onPictureSnapped = onPictureTaken,
                    onViewCreated = remember(
                        previewMode,
                        viewModel,
                        onTakePictureControllerCreated,
                        takePictureActionController,
                        autoSnappingConfiguration
                    ) {
                        { camera: IGalleroCameraView ->
                            if (!previewMode) {
                                // Without a frame handler, nothing is registered and no
                                // auto-snapping controller is made. The take-picture controller is
                                // still passed to the caller below.
                                viewModel.frameHandler?.let {
                                    // Removing before adding keeps the handler registered exactly
                                    // once when onViewCreated runs again for the same camera.
                                    camera.removeFrameHandler(it)
                                    camera.addFrameHandler(it)

                                    // The controller is only built the first time. Later calls
                                    // reuse it, and the keyed effects keep it configured.
                                    if (autoSnappingController == null) {
                                        autoSnappingController = DocumentAutoSnappingController(camera, it)
                                        // Applies the enabled flag at once, so auto-snapping does
                                        // not start in its default state while the effect keyed on
                                        // the new controller is still pending.
                                        autoSnappingController?.enabled = autoSnappingConfiguration.enabled
                                    }
                                }

                                onTakePictureControllerCreated(takePictureActionController)
                            }
                        }
                    },
                    onTakePictureCalled = onTakePictureCalled,
                    onTakePictureCanceled = onTakePictureCanceled
                )
            }
        }
    }
}

/**
 * Each setting has its own effect keyed on that value and on the controller. Changing one setting
 * writes only that one, while a new controller receives all of them.
 */
@Composable
private fun InitAutoSnappingParams(
    autoSnappingConfiguration: AutoSnappingConfiguration,
    autoSnappingController: DocumentAutoSnappingController?,
    onAutoSnapping: () -> Boolean
) {
    LaunchedEffect(autoSnappingConfiguration.enabled, autoSnappingController) {
        autoSnappingController?.enabled = autoSnappingConfiguration.enabled
    }

    LaunchedEffect(autoSnappingConfiguration.forceAutoFocusBeforeSnap, autoSnappingController) {
        autoSnappingController?.forceAutofocusBeforeSnap = autoSnappingConfiguration.forceAutoFocusBeforeSnap
    }

    LaunchedEffect(autoSnappingConfiguration.shakeDetectionEnabled, autoSnappingController) {
        autoSnappingController?.isShakeDetectionEnabled = autoSnappingConfiguration.shakeDetectionEnabled
    }

    LaunchedEffect(autoSnappingConfiguration.sensitivity, autoSnappingController) {
        autoSnappingController?.sensitivity = autoSnappingConfiguration.sensitivity
    }

    LaunchedEffect(onAutoSnapping, autoSnappingController) {
        // The callback calls the latest onAutoSnapping passed in and returns its Boolean. Here the
        // lambda is a key, so passing a new lambda instance installs a new callback.
        autoSnappingController?.autoSnappingCallback = IAutoSnappingController.Callback { onAutoSnapping() }
    }

    // onDispose captures the controller from the composition in which it was set. When the
    // controller changes or this composable leaves, the previous controller is detached, and a
    // null controller is skipped.
    DisposableEffect(autoSnappingController) {
        onDispose {
            autoSnappingController?.detach()
        }
    }
}

/**
 * Copies each camera parameter into the view model's state when it changes. Every effect also runs
 * once on entering the composition, so all values are written at the start.
 */
@Composable
private fun InitCameraValueStateListeners(
    zoomLevel: Float,
    viewModel: DocumentScannerViewModelInternal,
    cameraModule: CameraModule,
    torchEnabled: Boolean,
    cameraPreviewMode: CameraPreviewMode,
    touchToFocusEnabled: Boolean,
    documentScanningEnabled: Boolean,
    minFocusDistanceLock: Boolean,
    snapAnimationEnabled: Boolean
) {
    LaunchedEffect(zoomLevel) {
        // applyValue = true: the camera takes the zoom given as a parameter.
        viewModel.zoomState.value = ZoomCameraValue(zoomFactor = zoomLevel, applyValue = true)
    }
    LaunchedEffect(cameraModule) {
        viewModel.cameraModule.value = cameraModule
    }
    LaunchedEffect(torchEnabled) {
        viewModel.torchEnabled.value = torchEnabled
    }
    LaunchedEffect(cameraPreviewMode) {
        viewModel.cameraPreviewMode.value = cameraPreviewMode
    }
    LaunchedEffect(touchToFocusEnabled) {
        viewModel.touchToFocusEnabled.value = touchToFocusEnabled
    }
    LaunchedEffect(documentScanningEnabled) {
        // Unlike the other settings, this goes straight to the frame handler and does nothing
        // while the view model has none. documentScanningEnabled also gates result delivery in the
        // collector above.
        viewModel.frameHandler?.setEnabled(documentScanningEnabled)
    }

    LaunchedEffect(minFocusDistanceLock) {
        viewModel.minFocusDistanceLock.value = minFocusDistanceLock
    }

    LaunchedEffect(snapAnimationEnabled) {
        viewModel.snapAnimationEnabled.value = snapAnimationEnabled
    }
}

/**
 * Keeps the caller informed of the camera permission status and requests the permission when it
 * has not yet been asked for.
 */
@OptIn(ExperimentalPermissionsApi::class)
@Composable
fun CheckPermissionStatus(
    cameraPermissionState: PermissionState,
    permissionGrantedBlock: (CoroutineScope) -> Unit
) {
    // Keyed on the granted flag, so permissionGrantedBlock runs on entry and again each time the
    // permission is granted or revoked.
    LaunchedEffect(key1 = cameraPermissionState.status.isGranted) {
        permissionGrantedBlock(this)
    }
    // Denied(false) means denied with no rationale to show, which is the state before the first
    // request. The request is launched once each time this state is entered outside inspection
    // mode, not on every composition.
    if (cameraPermissionState.status == PermissionStatus.Denied(false) && !LocalInspectionMode.current) {
        LaunchedEffect(Unit) {
            cameraPermissionState.launchPermissionRequest()
        }
    }
}

/**
 * The scanner [DocumentScannerCustomUIInternal] uses when it is given none: a document scanner with
 * the configuration the SDK was initialized with.
 */
internal fun DefaultComposableDocumentScannerProvider(): Result<DocumentScanner> =
    GalleroSDK.sdkComponent.documentScannerFactory().create()
