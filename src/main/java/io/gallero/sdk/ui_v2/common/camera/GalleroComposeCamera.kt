/*
 * Shows a camera view in Compose, driven by a view model. The camera is on screen only while the
 * model's screenState is Shown. handleScreenLifecycle sets that state from lifecycle resume and
 * pause, and from the function entering and leaving composition. The camera composable passes the
 * model's state flows into GalleroComposeCameraView. It sends take-picture events to whatever
 * controller the view registers. checkPermission runs a caller block when the camera permission's
 * granted flag changes, and it asks for the permission after a plain denial.
 */
package io.gallero.sdk.ui_v2.common.camera

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.google.accompanist.permissions.PermissionState
import com.google.accompanist.permissions.PermissionStatus
import com.google.accompanist.permissions.isGranted
import io.gallero.sdk.camera.CaptureInfo
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.ui.camera.IGalleroCameraView
import io.gallero.sdk.ui_v2.common.components.ArComposeView
import io.gallero.sdk.ui_v2.common.components.FinderConfiguration
import io.gallero.sdk.ui_v2.common.components.GalleroFinderOverlay
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

@Composable
public fun GalleroComposeCamera(
    modifier: Modifier = Modifier.fillMaxSize(),
    viewModelProvider: () -> GalleroComposeCameraViewModel,
    cameraBackgroundColor: Color = Color.Black,
    finderConfiguration: FinderConfiguration? = null,
    cameraArOverlay: @Composable () -> Unit = { },
    onPictureSnapped: ((ImageRef, CaptureInfo) -> Unit)? = null,
    onViewCreated: (IGalleroCameraView) -> Unit = { },
    onCameraOpened: (IGalleroCameraView) -> Unit = { },
    onTakePictureCalled: () -> Unit = { },
    onTakePictureCanceled: () -> Unit = { },
) {
    // Holds the controller the view hands back through registerTakePictureAction. It is null until
    // then, so take-picture events sent before registration are skipped by the safe call below.
    val takePictureActionController = remember { mutableStateOf<TakePictureActionController?>(null) }
    // Remembered, so the provider runs once while this call stays in composition, not on every
    // recomposition.
    val viewModel: GalleroComposeCameraViewModel = remember { viewModelProvider() }
    // Must run before screenState is read, so that lifecycle changes reach the state this function
    // branches on.
    viewModel.handleScreenLifecycle()

    val screenState = viewModel.screenState.collectAsState().value
    // On Hidden, nothing below is composed. The camera view and the take-picture collector leave
    // composition and their effects are disposed until the screen is Shown again.
    if (screenState == ScreenState.Shown) {
        // The constant key starts the collector once each time this branch enters composition.
        // Leaving the branch cancels it.
        LaunchedEffect("TakePictureAction") {
            viewModel.takePictureAction.onEach {
                takePictureActionController.value?.invoke()
            }.launchIn(this)
        }

        val context = LocalContext.current
        val cameraModule = viewModel.cameraModule.collectAsState().value
        val previewEnabled = viewModel.previewEnabled.collectAsState().value
        val cameraPreviewMode = viewModel.cameraPreviewMode.collectAsState().value
        val cameraPreviewAspectRatio = viewModel.cameraPreviewAspectRatio.collectAsState().value
        // This value and imageCaptureEnabledForSession are read directly, not collected as state,
        // so a change to them does not trigger recomposition.
        val captureQualityPrioritization = viewModel.captureQualityPrioritization
        val torchEnabled = viewModel.torchEnabled.collectAsState().value
        val resolution = viewModel.analyzerFrameSize.collectAsState().value
        val fpsLimit = viewModel.fpsLimit.collectAsState().value
        val minFocusDistanceLock = viewModel.minFocusDistanceLock.collectAsState().value
        val imageCaptureEnabledForSession = viewModel.imageCaptureEnabledForSession

        val orientationLockMode = viewModel.orientationLockMode.collectAsState().value
        val pinchToZoomEnabled = viewModel.pinchToZoomEnabled.collectAsState().value
        val snapAnimationEnabled = viewModel.snapAnimationEnabled.collectAsState().value
        val touchToFocusEnabled = viewModel.touchToFocusEnabled.collectAsState().value
        val zoomState = viewModel.zoomState.collectAsState().value
        val zoomRangeState = viewModel.zoomRange.collectAsState().value
        // Copies only the min and max ratios into the type the camera view expects.
        val zoomRange = ComposeCameraZoomRange(zoomRangeState.minZoomRatio, zoomRangeState.maxZoomRatio)

        // A caller callback takes priority. Without one, the model's onPictureTaken reference is
        // remembered per view model, so the same lambda instance is passed on each recomposition.
        val pictureSnapped: (ImageRef, CaptureInfo) -> Unit =
            onPictureSnapped ?: remember(viewModel) { viewModel::onPictureTaken }

        GalleroComposeCameraView(
            modifier = modifier,
            liveScannerResolution = resolution,
            cameraArOverlayView = {
                ArComposeView(context).apply {
                    // Each factory call builds a new ArComposeView that hosts the caller's
                    // composable overlay.
                    setContent {
                        cameraArOverlay()
                    }
                }
            },
            cameraFinderOverlayView = {
                finderConfiguration?.let {
                    // The finder overlay is drawn only when a configuration was given. Otherwise
                    // this slot composes nothing.
                    GalleroFinderOverlay(
                        modifier = Modifier.fillMaxSize(),
                        configuration = finderConfiguration,
                    )
                }
            },
            cameraModule = cameraModule,
            cameraPreviewEnabled = previewEnabled,
            cameraPreviewMode = cameraPreviewMode,
            cameraPreviewAspectRatio = cameraPreviewAspectRatio,
            captureQualityPrioritization = captureQualityPrioritization,
            flashEnabled = torchEnabled,
            fpsLimit = fpsLimit,
            minFocusDistanceLock = minFocusDistanceLock,
            imageCaptureEnabled = imageCaptureEnabledForSession,
            orientationLockMode = orientationLockMode,
            pinchToZoomEnabled = pinchToZoomEnabled,
            previewBackgroundColor = cameraBackgroundColor,
            snapAnimationEnabled = snapAnimationEnabled,
            registerTakePictureAction = { takePictureActionController.value = it },
            touchToFocusEnabled = touchToFocusEnabled,
            zoomFactor = zoomState,
            zoomRange = zoomRange,
            onViewCreated = onViewCreated,
            onTakePictureCalled = onTakePictureCalled,
            onTakePictureCanceled = onTakePictureCanceled,
            onCameraOpened = {
                viewModel.supportedZoomRange = it.supportedZoomRange
                onCameraOpened(it)
            },
            onPinchToZoom = { viewModel.onPinchToZoom(it) },
            onPictureSnapped = pictureSnapped,
        )
    }
}

@Composable
internal fun checkPermission(
    cameraPermissionState: PermissionState,
    permissionGrantedBlock: CoroutineScope.() -> Unit,
) {
    // The second argument is the effect body itself. It runs on entry and again each time the
    // granted flag flips, in either direction, with any previous run cancelled.
    LaunchedEffect(cameraPermissionState.status.isGranted, permissionGrantedBlock)

    // A plain denial without rationale triggers a system request once each time that state is
    // entered.
    if (cameraPermissionState.status == PermissionStatus.Denied(false)) {
        // Skipped in inspection mode, such as the layout preview, where no permission request can
        // be launched.
        if (!LocalInspectionMode.current) {
            // The Unit key launches the request once per entry into this branch, not on every
            // recomposition.
            LaunchedEffect(Unit) { cameraPermissionState.launchPermissionRequest() }
        }
    }
}

@Composable
fun GalleroComposeCameraViewModel.handleScreenLifecycle() {
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Keyed on the lifecycle, so a new owner gets a fresh observer. The observer is removed on
    // dispose, so a disposed screen is not updated.
    DisposableEffect(lifecycle) {
        val observer = object : DefaultLifecycleObserver {
            override fun onResume(owner: LifecycleOwner) {
                screenState.value = ScreenState.Shown
            }

            override fun onPause(owner: LifecycleOwner) {
                screenState.value = ScreenState.Hidden
            }
        }
        lifecycle.addObserver(observer)
        onDispose {
            lifecycle.removeObserver(observer)
        }
    }
    // Marks the screen Shown once, right after this function first enters composition.
    LaunchedEffect(true) {
        screenState.value = ScreenState.Shown
    }
    // Leaving composition marks the screen Hidden, so the model does not stay Shown after the
    // camera UI is gone.
    DisposableEffect(key1 = true) {
        onDispose {
            screenState.value = ScreenState.Hidden
        }
    }
}
