/*
 * Implements the camera view interface for tests that have no camera. Frame handlers go into a
 * public list that tests can read and drive directly. takePicture only counts its calls. Every
 * other method does nothing or returns a fixed value. Attach helpers and controllers work against
 * it as against a real view, and picturesTaken shows whether a snap was requested.
 */
package io.gallero.sdk.camera

import androidx.lifecycle.LifecycleOwner
import io.gallero.sdk.ui.camera.FinderCoreMath
import io.gallero.sdk.ui.camera.IGalleroCameraView

/** A camera view that keeps its frame handlers and counts the pictures asked of it. */
class RecordingCameraView : IGalleroCameraView {
    val frameHandlers = mutableListOf<FrameHandler>()
    var picturesTaken = 0

    /**
     * Returns the first attached handler assignable to clazz, subclasses included, or null when
     * none is attached. With duplicates, the earliest added one wins.
     */
    override fun <T : FrameHandler> getAttachedFrameHandler(clazz: Class<T>): T? = frameHandlers.filterIsInstance(clazz).firstOrNull()

    override fun addFrameHandler(frameHandler: FrameHandler) {
        // Duplicates are not checked; a handler added twice is kept twice.
        frameHandlers += frameHandler
    }

    override fun removeFrameHandler(frameHandler: FrameHandler) {
        // `-=` removes only the first equal entry, so a handler added twice stays attached once.
        frameHandlers -= frameHandler
    }

    override fun takePicture(acquireFocus: Boolean) {
        // acquireFocus is ignored; each call counts one picture.
        picturesTaken++
    }

    override fun addPictureCallback(pictureCallback: BasePictureCallback) {}

    override fun removePictureCallback(pictureCallback: BasePictureCallback) {}

    override fun setLifecycleOwner(lifecycleOwner: LifecycleOwner) {}
    override fun startPreview() {}
    override fun stopPreview() {}
    override fun setCameraModule(cameraModule: CameraModule) {}
    override fun setPreviewMode(previewMode: CameraPreviewMode) {}
    override fun useFlash(enabled: Boolean) {}
    override fun isSnapAnimationEnabled(enabled: Boolean) {}
    override fun setPhysicalZoom(zoomRatio: Float) {}
    override fun setPhysicalZoomRange(zoomRange: ZoomRange) {}
    /**
     * Reports a zoom range fixed at 1 to 1.
     */
    override fun getSupportedZoomRange() = ZoomRange(1f, 1f)
    override fun usePinchToZoom(enabled: Boolean) {}
    override fun setForceMaxSnappingQuality(enabled: Boolean) {}
    override fun setForceMaxSnappingSize(enabled: Boolean) {}
    override fun unlockOrientation() {}
    override fun lockToLandscape(lock: Boolean) {}
    override fun lockToPortrait(lock: Boolean) {}
    override fun lockMinFocusDistance(lock: Boolean) {}
    override fun continuousFocus() {}
    override fun setAutoFocusOnTouch(enabled: Boolean) {}
    override fun getFinderCoreMath(): FinderCoreMath? = null
    override fun setFinderCoreMath(finderCoreMath: FinderCoreMath?) {}
}
