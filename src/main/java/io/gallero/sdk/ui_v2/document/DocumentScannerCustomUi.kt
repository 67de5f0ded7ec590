/*
 * Builds a document scanner screen whose overlay and permission views come from the caller. It
 * creates an SDK instance and a document scanner once for this composition and keeps the scanner's
 * configuration in step with the parameter. Every other setting and callback goes straight to
 * DocumentScannerCustomUIInternal. Because the scanner is held by remember, recompositions reuse
 * the same creation result, and only the LaunchedEffect carries later configuration changes to it.
 */
package io.gallero.sdk.ui_v2.document

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import io.gallero.common.Result
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.camera.CaptureInfo
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.documentscanner.DocumentDetectionResult
import io.gallero.sdk.documentscanner.DocumentScannerConfiguration
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.ui_v2.common.CameraModule
import io.gallero.sdk.ui_v2.common.CameraPreviewMode
import io.gallero.sdk.ui_v2.common.camera.TakePictureActionController
import io.gallero.sdk.ui_v2.common.components.FinderConfiguration
import io.gallero.sdk.ui_v2.document.screen.AutoSnappingConfiguration
import io.gallero.sdk.ui_v2.document.screen.DocumentScannerCustomUIInternal
import kotlinx.coroutines.flow.SharedFlow

/**
 * Most parameters pass through unchanged, but onPictureSnapped reaches the internal UI as
 * onPictureTaken. arPolygonView receives a SharedFlow that pairs each detection result with its
 * frame.
 */
@Composable
public fun DocumentScannerCustomUI(
    modifier: Modifier = Modifier,
    cameraEnabled: Boolean = true,
    cameraModule: CameraModule = CameraModule.BACK,
    cameraPreviewMode: CameraPreviewMode = CameraPreviewMode.FILL_IN,
    touchToFocusEnabled: Boolean = false,
    torchEnabled: Boolean = false,
    snapAnimationEnabled: Boolean = true,
    zoomLevel: Float = 1.0f,
    documentScanningEnabled: Boolean = true,
    autoSnappingConfiguration: AutoSnappingConfiguration = AutoSnappingConfiguration(),
    documentScannerConfiguration: DocumentScannerConfiguration = DocumentScannerConfiguration(),
    finderConfiguration: FinderConfiguration? = null,
    arPolygonView: @Composable (
        sharedFlow: SharedFlow<Pair<DocumentDetectionResult, FrameHandler.Frame>>
    ) -> Unit = { },
    permissionView: @Composable () -> Unit = { },
    onTakePictureControllerCreated: (TakePictureActionController) -> Unit = {},
    onDocumentScanningResult: (Result<DocumentDetectionResult>) -> Unit = {},
    onTakePictureCalled: () -> Unit = {},
    onTakePictureCanceled: () -> Unit = { },
    onPictureSnapped: ((ImageRef, CaptureInfo) -> Unit)? = null,
    onAutoSnapping: () -> Boolean = { false }
) {
    val context = LocalContext.current
    // remember has no keys, so the SDK is built once from the context current at first composition
    // and is not rebuilt if that context changes.
    val galleroSDK = remember {
        GalleroSDK(context)
    }

    /**
     * The documentScannerWrapper is created the first time DocumentScannerCustomUI is composed.
     */

    val documentScannerWrapper =
        remember {
            // Only the configuration present at first composition is used here.
            // createDocumentScanner yields a Result, and a failure is kept and passed down as it
            // is, with no retry.
            galleroSDK.createDocumentScanner(
                documentScannerConfiguration
            )
        }

    // Keyed on the configuration, this runs on first composition, reapplying the configuration the
    // scanner was created with, and again whenever an unequal configuration arrives.
    LaunchedEffect(documentScannerConfiguration) {
        // When scanner creation failed, configuration changes are dropped without any signal.
        if (documentScannerWrapper is Result.Success) {
            try {
                documentScannerWrapper.data.setConfiguration(documentScannerConfiguration)
            } catch (e: Throwable) {
                // Errors while applying the configuration are ignored.
            }
        }
    }

    // The provider lambda returns the remembered Result, so every call yields the same scanner or
    // the same failure.
    DocumentScannerCustomUIInternal(
        modifier = modifier,
        cameraEnabled = cameraEnabled,
        cameraModule = cameraModule,
        cameraPreviewMode = cameraPreviewMode,
        touchToFocusEnabled = touchToFocusEnabled,
        torchEnabled = torchEnabled,
        snapAnimationEnabled = snapAnimationEnabled,
        zoomLevel = zoomLevel,
        documentScanningEnabled = documentScanningEnabled,
        autoSnappingConfiguration = autoSnappingConfiguration,
        finderConfiguration = finderConfiguration,
        arPolygonView = arPolygonView,
        permissionView = permissionView,
        documentScannerProvider = { documentScannerWrapper },
        onTakePictureControllerCreated = onTakePictureControllerCreated,
        onDocumentScanningResult = onDocumentScanningResult,
        onTakePictureCalled = onTakePictureCalled,
        onTakePictureCanceled = onTakePictureCanceled,
        onPictureTaken = onPictureSnapped,
        onAutoSnapping = onAutoSnapping
    )
}
