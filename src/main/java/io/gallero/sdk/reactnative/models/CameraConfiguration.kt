/*
 * Default camera settings: focus enabled and a ZoomRange of 1f to 12f.
 */
package io.gallero.sdk.reactnative.models

import io.gallero.sdk.camera.ZoomRange

object CameraConfiguration {
    const val DEFAULT_FOCUS_ENABLED = true
    val DEFAULT_ZOOM_RANGE: ZoomRange = ZoomRange(
        1f,
        12f
    )
}
