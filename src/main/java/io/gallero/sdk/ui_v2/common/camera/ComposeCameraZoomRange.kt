/*
 * Mutable zoom-ratio bounds for the Compose camera, defaulting to 0.2 through 100.
 */
package io.gallero.sdk.ui_v2.common.camera

data class ComposeCameraZoomRange(
    var minZoomRatio: Float = 0.2f,
    var maxZoomRatio: Float = 100.0f,
)
