package io.gallero.sdk.ui.camera.mock

import android.content.Context
import android.graphics.Rect
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import io.gallero.sdk.camera.BasePictureCallback
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.ui.camera.GalleroCameraWrapper
import io.gallero.sdk.ui.camera.IGalleroCameraView
import io.gallero.sdk.util.PolygonHelper
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Device stand-in (see README): the mock camera as a camera view. Its frames, handed to its frame
 * handlers while its lifecycle owner is resumed, and its pictures are the picture set with the
 * mock camera, through [GalleroCameraWrapper].
 */
class GalleroMockCameraView(context: Context) : FrameLayout(context), IGalleroCameraView {
    private val camera = GalleroCameraWrapper(context)
    private val frameHandlers = CopyOnWriteArrayList<FrameHandler>()
    private val pictureCallbacks = CopyOnWriteArrayList<BasePictureCallback>()

    init {
        addView(camera, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        camera.frameHandler = { image ->
            val info = image.info().getOrThrow()
            val frame = FrameHandler.Frame(image, info.width, info.height, 0, Rect(0, 0, info.width, info.height))
            frameHandlers.forEach { it.handleFrame(frame) }
        }
    }

    fun setLifecycleOwner(lifecycleOwner: LifecycleOwner) {
        lifecycleOwner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onResume(owner: LifecycleOwner) = camera.startPreview()
            override fun onPause(owner: LifecycleOwner) = camera.stopPreview()
        })
    }

    override fun <T : FrameHandler> getAttachedFrameHandler(clazz: Class<T>): T? =
        frameHandlers.filterIsInstance(clazz).firstOrNull()

    override fun addFrameHandler(frameHandler: FrameHandler) {
        frameHandlers += frameHandler
    }

    override fun removeFrameHandler(frameHandler: FrameHandler) {
        frameHandlers -= frameHandler
    }

    override fun takePicture(acquireFocus: Boolean) {
        val image = camera.takePicture() ?: return
        pictureCallbacks.forEach { it.onPictureTakenInternal(image, 0, PolygonHelper.getFullPolygon(), false) }
    }

    override fun addPictureCallback(pictureCallback: BasePictureCallback) {
        pictureCallbacks += pictureCallback
    }

    override fun removePictureCallback(pictureCallback: BasePictureCallback) {
        pictureCallbacks -= pictureCallback
    }
}
