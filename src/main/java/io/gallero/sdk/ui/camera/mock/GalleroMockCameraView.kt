/*
 * Fills its layout with a GalleroCameraWrapper and fans the wrapper's frames out to the frame
 * handlers and its pictures out to the picture callbacks. Frames reach the handlers on the
 * wrapper's analyzer thread, so both lists are CopyOnWriteArrayList and may change while being
 * iterated. setLifecycleOwner ties startPreview and stopPreview to the owner's resume and pause.
 */
package io.gallero.sdk.ui.camera.mock

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import io.gallero.sdk.camera.BasePictureCallback
import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.camera.CameraPreviewMode
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.camera.ZoomRange
import io.gallero.sdk.ui.camera.FinderCoreMath
import io.gallero.sdk.ui.camera.GalleroCameraWrapper
import io.gallero.sdk.ui.camera.IGalleroCameraView
import io.gallero.sdk.util.PolygonHelper
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Device stand-in (see README): the mock camera as a camera view. Its frames, handed to its frame
 * handlers while its lifecycle owner is resumed, and its pictures are the picture set with the
 * mock camera, through [GalleroCameraWrapper], shown and framed as its preview mode says. It has no
 * lens: its zoom range is 1 to 1, and the settings of lens, flash, focus, zoom, orientation and
 * picture size are taken without effect.
 */
open class GalleroMockCameraView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), IGalleroCameraView {
    private val camera = GalleroCameraWrapper(context)
    private val frameHandlers = CopyOnWriteArrayList<FrameHandler>()
    private val pictureCallbacks = CopyOnWriteArrayList<BasePictureCallback>()
    private var finderMath: FinderCoreMath? = null

    init {
        addView(camera, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        // Each frame has rotation 0 and the whole image as its crop. Handlers run in the order
        // they were added, and the wrapper closes the image once this block returns.
        camera.frameHandler = { image ->
            val info = image.info().getOrThrow()
            val frame = FrameHandler.Frame(image, info.width, info.height, 0, Rect(0, 0, info.width, info.height))
            frameHandlers.forEach { it.handleFrame(frame) }
        }
    }

    override fun setLifecycleOwner(lifecycleOwner: LifecycleOwner) {
        // Each call adds another observer and none is removed here, so a second owner also starts
        // and stops the same preview.
        lifecycleOwner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onResume(owner: LifecycleOwner) = startPreview()
            override fun onPause(owner: LifecycleOwner) = stopPreview()
        })
    }

    override fun startPreview() = camera.startPreview()

    override fun stopPreview() = camera.stopPreview()

    /**
     * The first handler that is an instance of clazz, subclasses included.
     */
    override fun <T : FrameHandler> getAttachedFrameHandler(clazz: Class<T>): T? =
        frameHandlers.filterIsInstance(clazz).firstOrNull()

    override fun addFrameHandler(frameHandler: FrameHandler) {
        // Duplicates are kept, so a handler added twice gets each frame twice, and one removal
        // takes out only one entry.
        frameHandlers += frameHandler
    }

    override fun removeFrameHandler(frameHandler: FrameHandler) {
        frameHandlers -= frameHandler
    }

    /**
     * A picture taken this way counts as not captured automatically.
     */
    override fun takePicture(acquireFocus: Boolean) = takePicture(acquireFocus, false)

    override fun takePicture(acquireFocus: Boolean, isCapturedAutomatically: Boolean) {
        // The Boolean from snap is dropped here; GalleroCameraXView uses it to report a
        // cancellation.
        snap(isCapturedAutomatically)
    }

    /** Hands the picture to the picture callbacks; false when there is none. */
    protected fun snap(isCapturedAutomatically: Boolean): Boolean {
        // Without a mock picture the callbacks are not called.
        val image = camera.takePicture() ?: return false
        // Every callback gets the same ImageRef, with rotation 0 and PolygonHelper's full polygon.
        pictureCallbacks.forEach { it.onPictureTakenInternal(image, 0, PolygonHelper.getFullPolygon(), isCapturedAutomatically) }
        return true
    }

    override fun addPictureCallback(pictureCallback: BasePictureCallback) {
        pictureCallbacks += pictureCallback
    }

    override fun removePictureCallback(pictureCallback: BasePictureCallback) {
        pictureCallbacks -= pictureCallback
    }

    /**
     * Minimum and maximum are both 1, in line with setPhysicalZoom having no effect.
     */
    override fun getSupportedZoomRange() = ZoomRange(1f, 1f)

    override fun getFinderCoreMath() = finderMath

    /**
     * Only stored, for getFinderCoreMath; nothing in this class recalculates it.
     */
    override fun setFinderCoreMath(finderCoreMath: FinderCoreMath?) {
        finderMath = finderCoreMath
    }

    override fun setCameraModule(cameraModule: CameraModule) {}
    /**
     * The one setting with effect: it sets the wrapper's scale type and what part of the picture
     * its frames hold.
     */
    override fun setPreviewMode(previewMode: CameraPreviewMode) { camera.previewMode = previewMode }
    override fun useFlash(enabled: Boolean) {}
    override fun isSnapAnimationEnabled(enabled: Boolean) {}
    override fun setPhysicalZoom(zoomRatio: Float) {}
    override fun setPhysicalZoomRange(zoomRange: ZoomRange) {}
    override fun usePinchToZoom(enabled: Boolean) {}
    override fun setForceMaxSnappingQuality(enabled: Boolean) {}
    override fun setForceMaxSnappingSize(enabled: Boolean) {}
    override fun unlockOrientation() {}
    override fun lockToLandscape(lock: Boolean) {}
    override fun lockToPortrait(lock: Boolean) {}
    override fun lockMinFocusDistance(lock: Boolean) {}
    override fun continuousFocus() {}
    override fun setAutoFocusOnTouch(enabled: Boolean) {}
}
