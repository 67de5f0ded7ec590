package io.gallero.sdk.ui_v2.common.camera

/** Takes a picture with the camera a screen shows. */
fun interface TakePictureActionController {
    operator fun invoke()
}
