package io.gallero.sdk.ui_v2.common.camera

/** A zoom factor for the camera; applyValue false means the camera has it already (pinched to it). */
data class ZoomCameraValue(val zoomFactor: Float, val applyValue: Boolean)
