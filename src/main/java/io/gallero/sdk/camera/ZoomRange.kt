package io.gallero.sdk.camera

/** The zoom ratios a camera may use, from [minZoomRatio] to [maxZoomRatio]. */
data class ZoomRange(val minZoomRatio: Float, val maxZoomRatio: Float)
