package io.gallero.sdk.ui.camera

import android.content.Context
import android.util.AttributeSet
import io.gallero.sdk.camera.CameraTakePictureCallback
import io.gallero.sdk.ui.camera.mock.GalleroMockCameraView
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Stand-in for the device camera, which this host doesn't have: the mock camera's view
 * ([GalleroMockCameraView]) without a picture, as the mock camera is not chosen. It shows black,
 * gives no frames, and a picture asked of it is cancelled. The camera counts as open once the
 * preview starts; pinching, the analyzer's frame rate and resolution, the preview's aspect ratio
 * and image capture are taken without effect.
 */
class GalleroCameraXView(context: Context, attrs: AttributeSet?) : GalleroMockCameraView(context, attrs) {
    private val takePictureCallbacks = CopyOnWriteArrayList<CameraTakePictureCallback>()
    private var cameraOpenCallback: CameraOpenCallback? = null

    interface PinchToZoomCallback {
        fun onPinchedToValue(zoomRatio: Float)
    }

    fun interface CameraOpenCallback {
        fun onCameraOpened()
    }

    fun setCameraOpenCallback(callback: CameraOpenCallback) {
        cameraOpenCallback = callback
    }

    override fun startPreview() {
        super.startPreview()
        cameraOpenCallback?.onCameraOpened()
    }

    fun addTakePictureCallback(callback: CameraTakePictureCallback) {
        takePictureCallbacks += callback
    }

    override fun takePicture(acquireFocus: Boolean, isCapturedAutomatically: Boolean) {
        takePictureCallbacks.forEach { it.onTakePictureRequested() }
        if (!snap(isCapturedAutomatically)) takePictureCallbacks.forEach { it.onTakePictureCancelled() }
    }

    fun setPinchToZoomListener(listener: PinchToZoomCallback) {}
    fun setAnalyzerFpsLimit(fpsLimit: Int) {}
    fun setLiveScannerResolution(resolution: CameraLiveScannerResolution) {}
    fun setPreviewAspectRatio(aspectRatio: Int) {}
    fun setImageCaptureEnabled(enabled: Boolean) {}
}
