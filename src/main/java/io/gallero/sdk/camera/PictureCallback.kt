package io.gallero.sdk.camera

import android.graphics.PointF
import io.gallero.sdk.image.ImageRef

/**
 * Receives each picture the camera view takes, with how it was taken.
 */
abstract class PictureCallback : BasePictureCallback {
    abstract fun onPictureTaken(image: ImageRef, captureInfo: CaptureInfo)

    override fun onPictureTakenInternal(image: ImageRef, imageOrientation: Int, finderRect: List<PointF>, isCapturedAutomatically: Boolean) =
        onPictureTaken(image, CaptureInfo(isCapturedAutomatically))
}
