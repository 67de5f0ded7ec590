/*
 * Builds an MRZ camera screen by creating one view model from the initial parameters, copying
 * later parameter changes into that view model's state through keyed effects, and passing scan
 * results to the caller. Outside preview mode the camera permission is checked at runtime. Until
 * it is granted, the caller's permissionView is shown instead of the camera, and a denial with no
 * rationale starts a system request. The camera view gets the same view model and re-attaches its
 * frame handler each time the view is created. In inspection mode permission counts as granted and
 * the frame handler is never attached.
 */
package io.gallero.sdk.ui_v2.mrz.screen

import android.Manifest
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import com.google.accompanist.permissions.PermissionState
import com.google.accompanist.permissions.PermissionStatus
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.rememberPermissionState
import io.gallero.common.Result
import io.gallero.sdk.mrz.MrzScanner
import io.gallero.sdk.mrz.MrzScannerResult
import io.gallero.sdk.ui_v2.common.CameraModule
import io.gallero.sdk.ui_v2.common.CameraPreviewMode
import io.gallero.sdk.ui_v2.common.camera.GalleroComposeCamera
import io.gallero.sdk.ui_v2.common.camera.ZoomCameraValue
import io.gallero.sdk.ui_v2.common.components.FinderConfiguration
import kotlinx.coroutines.CoroutineScope

/**
 * Results go to onMrzScanningResult only if mrzScanningEnabled is true when they are emitted.
 * Results emitted while it is false are dropped, not queued for later.
 */
@Composable
fun MrzScannerCustomUIInternal(
    modifier: Modifier = Modifier,
    cameraEnabled: Boolean = true,
    cameraModule: CameraModule = CameraModule.BACK,
    cameraPreviewMode: CameraPreviewMode = CameraPreviewMode.FILL_IN,
    minFocusDistanceLock: Boolean = false,
    touchToFocusEnabled: Boolean = false,
    torchEnabled: Boolean = false,
    zoomLevel: Float = 1f,
    mrzScanningEnabled: Boolean = true,
    finderConfiguration: FinderConfiguration = FinderConfiguration(),
    permissionView: @Composable () -> Unit = {},
    mrzScannerProvider: () -> Result<MrzScanner> = { throw IllegalStateException("MrzScanner provider is not set") },
    onMrzScanningResult: (Result<MrzScannerResult>) -> Unit = {},
) {
    val context = LocalContext.current
    // Built once per composition with no keys, so later changes to mrzScannerProvider are not
    // applied; cameraModule reaches it through the listeners below. The provider is also called
    // only once, and its default throws if no provider is passed.
    val viewModel: MrzScannerViewModelInternal = remember {
        // flashAvailable comes from whether the device declares the camera flash feature, not from
        // the camera module that was picked.
        MrzScannerViewModelInternal(
            initialCameraModule = cameraModule,
            scannerWrapper = mrzScannerProvider(),
            flashAvailable = context.packageManager.hasSystemFeature(
                android.content.pm.PackageManager.FEATURE_CAMERA_FLASH
            ),
            defaultZoomFactor = zoomLevel.toDouble(),
            initialTorchEnabled = torchEnabled,
            initialMinFocusDistanceLock = minFocusDistanceLock,
            initialTouchToFocusEnabled = touchToFocusEnabled,
            initialCameraPreviewMode = cameraPreviewMode,
        )
    }

    // Keyed on Unit, so the collector starts once; it reads the latest mrzScanningEnabled and
    // onMrzScanningResult values.
    val currentMrzScanningEnabled by rememberUpdatedState(mrzScanningEnabled)
    val currentOnMrzScanningResult by rememberUpdatedState(onMrzScanningResult)
    LaunchedEffect(key1 = Unit) {
        viewModel.scanningResults.collect { result ->
            if (currentMrzScanningEnabled) {
                currentOnMrzScanningResult.invoke(result)
            }
        }
    }

    InitCameraValueStateListeners(
        zoomLevel = zoomLevel,
        viewModel = viewModel,
        cameraModule = cameraModule,
        torchEnabled = torchEnabled,
        cameraPreviewMode = cameraPreviewMode,
        touchToFocusEnabled = touchToFocusEnabled,
        mrzScanningEnabled = mrzScanningEnabled,
        minFocusDistanceLock = minFocusDistanceLock
    )

    val inspectionMode = LocalInspectionMode.current

    Box(modifier, contentAlignment = Alignment.TopStart) {
        // In preview the permission state is never created and the camera branch is drawn.
        // Otherwise the view model's permissionEnabled is re-synced each time the granted flag
        // changes, and the flag is re-read on every recomposition.
        val permissionGranted = if (!inspectionMode) {
            when (val state = rememberPermissionState(Manifest.permission.CAMERA)) {
                else -> {
                    CheckPermissionStatus(state) {
                        viewModel.permissionEnabled.value = state.status.isGranted
                    }
                    state.status.isGranted
                }
            }
        } else true

        val backgroundColor = Color.Black
        if (permissionGranted) {
            // If permission is granted but cameraEnabled is false, the Box draws nothing: neither
            // the camera nor permissionView.
            if (cameraEnabled)
                GalleroComposeCamera(
                    viewModelProvider = { viewModel },
                    onViewCreated = {
                        if (!inspectionMode) {
                            // Removing the handler before adding it keeps it registered only once
                            // when onViewCreated runs again. If the view model has no frame
                            // handler, nothing is attached.
                            viewModel.frameHandler?.let { frameHandler ->
                                it.removeFrameHandler(frameHandler)
                                it.addFrameHandler(frameHandler)
                            }
                        }
                    },
                    modifier = Modifier.fillMaxSize(),
                    cameraBackgroundColor = backgroundColor,
                    finderConfiguration = finderConfiguration
                )
        } else {
            permissionView()
        }
    }
}

/**
 * Each effect is keyed on one parameter, so it runs on first composition and again only when that
 * value changes, each time copying it into the matching view-model state.
 */
@Composable
private fun InitCameraValueStateListeners(
    zoomLevel: Float,
    viewModel: MrzScannerViewModelInternal,
    cameraModule: CameraModule,
    torchEnabled: Boolean,
    cameraPreviewMode: CameraPreviewMode,
    touchToFocusEnabled: Boolean,
    mrzScanningEnabled: Boolean,
    minFocusDistanceLock: Boolean
) {
    // Every new zoom value is sent paired with true. For example, zoomLevel 2f sets
    // ZoomCameraValue(2f, true).
    LaunchedEffect(zoomLevel) {
        viewModel.zoomState.value = ZoomCameraValue(zoomLevel, true)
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

    LaunchedEffect(mrzScanningEnabled) {
        // Unlike the other effects, this one calls the frame handler directly. It does nothing if
        // the handler is null at that moment, and a handler that appears later is not given this
        // value here.
        viewModel.frameHandler?.setEnabled(mrzScanningEnabled)
    }

    LaunchedEffect(minFocusDistanceLock) {
        viewModel.minFocusDistanceLock.value = minFocusDistanceLock
    }
}

/**
 * Runs permissionGrantedBlock on first composition and again whenever the granted flag flips, with
 * the effect's coroutine scope as its receiver.
 */
@Composable
fun CheckPermissionStatus(
    cameraPermissionState: PermissionState,
    permissionGrantedBlock: CoroutineScope.() -> Unit
) {
    LaunchedEffect(cameraPermissionState.status.isGranted) {
        permissionGrantedBlock.invoke(this)
    }

    // Request the permission while it is denied without a rationale to show
    if (cameraPermissionState.status == PermissionStatus.Denied(false) && !LocalInspectionMode.current) {
        // Runs once each time the status becomes denied without a rationale, not on every
        // recomposition.
        LaunchedEffect(Unit) {
            cameraPermissionState.launchPermissionRequest()
        }
    }
}
