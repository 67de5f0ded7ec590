package io.gallero.sdk.camera

import android.graphics.Bitmap

/** Which camera the SDK's views show. */
sealed class CameraViewType {
    object CameraX : CameraViewType()
    object CwacCamera : CameraViewType()

    /** A camera whose every frame and every picture is [picture]. */
    class Mock(val picture: Bitmap) : CameraViewType()
}
