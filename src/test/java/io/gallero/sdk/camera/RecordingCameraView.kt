package io.gallero.sdk.camera

import io.gallero.sdk.ui.camera.IGalleroCameraView

/** A camera view that keeps its frame handlers and counts the pictures asked of it. */
class RecordingCameraView : IGalleroCameraView {
    val frameHandlers = mutableListOf<FrameHandler>()
    var picturesTaken = 0

    override fun <T : FrameHandler> getAttachedFrameHandler(clazz: Class<T>): T? = frameHandlers.filterIsInstance(clazz).firstOrNull()

    override fun addFrameHandler(frameHandler: FrameHandler) {
        frameHandlers += frameHandler
    }

    override fun removeFrameHandler(frameHandler: FrameHandler) {
        frameHandlers -= frameHandler
    }

    override fun takePicture(acquireFocus: Boolean) {
        picturesTaken++
    }

    override fun addPictureCallback(pictureCallback: BasePictureCallback) {}

    override fun removePictureCallback(pictureCallback: BasePictureCallback) {}
}
