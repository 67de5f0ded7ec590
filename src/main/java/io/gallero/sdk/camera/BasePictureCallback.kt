package io.gallero.sdk.camera

import android.graphics.PointF
import io.gallero.sdk.image.ImageRef

/**
 * Receives each picture the camera view takes, with its orientation and the finder's corners.
 */
interface BasePictureCallback {
    fun onPictureTakenInternal(image: ImageRef, imageOrientation: Int, finderRect: List<PointF>, isCapturedAutomatically: Boolean)
}
