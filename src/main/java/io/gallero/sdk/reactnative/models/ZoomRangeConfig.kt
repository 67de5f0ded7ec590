package io.gallero.sdk.reactnative.models

/** A camera zoom range as JS gives it. */
data class ZoomRangeConfig(
    val minZoom: Float = 1f,
    val maxZoom: Float = 12f,
)
