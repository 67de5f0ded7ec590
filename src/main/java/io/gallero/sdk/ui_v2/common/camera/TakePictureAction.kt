/*
 * Controller action whose invoke operator triggers one picture capture on the wrapped camera view.
 */
package io.gallero.sdk.ui_v2.common.camera

import io.gallero.sdk.ui.camera.IGalleroCameraView

class TakePictureAction(
    private val cameraView: IGalleroCameraView
) : TakePictureActionController {

    override operator fun invoke() = cameraView.takePicture(false)

}
