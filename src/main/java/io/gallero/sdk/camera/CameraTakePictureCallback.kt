package io.gallero.sdk.camera

/** Told when the camera view is asked for a picture, and when it takes none after all. */
interface CameraTakePictureCallback {
    fun onTakePictureRequested()

    fun onTakePictureCancelled()
}
