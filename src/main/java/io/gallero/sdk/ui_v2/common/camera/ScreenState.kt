package io.gallero.sdk.ui_v2.common.camera

/** Whether a camera screen is shown; the camera runs only while it is. */
enum class ScreenState { Shown, Hidden }
