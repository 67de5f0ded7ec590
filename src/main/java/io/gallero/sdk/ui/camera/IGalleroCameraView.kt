package io.gallero.sdk.ui.camera

import io.gallero.sdk.camera.BasePictureCallback
import io.gallero.sdk.camera.FrameHandler

/**
 * A camera view that hands its preview frames to frame handlers and takes pictures.
 */
interface IGalleroCameraView {
    fun <T : FrameHandler> getAttachedFrameHandler(clazz: Class<T>): T?

    fun addFrameHandler(frameHandler: FrameHandler)

    fun removeFrameHandler(frameHandler: FrameHandler)

    fun takePicture(acquireFocus: Boolean)

    fun addPictureCallback(pictureCallback: BasePictureCallback)

    fun removePictureCallback(pictureCallback: BasePictureCallback)
}
