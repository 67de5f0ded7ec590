/*
 * Adapts a Kotlin lambda to the PictureCallback base class, passing each taken picture's image and
 * capture info through unchanged.
 */
package io.gallero.sdk.ui_v2.common.camera

import io.gallero.sdk.camera.CaptureInfo
import io.gallero.sdk.camera.PictureCallback
import io.gallero.sdk.image.ImageRef

class PictureSnappedCallback(
    private val onPictureSnapped: (ImageRef, CaptureInfo) -> Unit
) : PictureCallback() {

    override fun onPictureTaken(image: ImageRef, captureInfo: CaptureInfo) {
        onPictureSnapped(image, captureInfo)
    }
}
