/*
 * Adapts onPictureTaken into a two-argument callback, passing the captured ImageRef and its
 * CaptureInfo straight to the view model.
 */
package io.gallero.sdk.ui_v2.document.screen.camera

import io.gallero.sdk.camera.CaptureInfo
import io.gallero.sdk.image.ImageRef

 internal class PictureTakenHandler(private val viewModel: DocumentCameraViewModel) :  (ImageRef, CaptureInfo) -> Unit {
     override fun invoke(image: ImageRef, info: CaptureInfo) { viewModel.onPictureTaken(image, info) }
 }
