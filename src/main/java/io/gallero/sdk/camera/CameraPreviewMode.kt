package io.gallero.sdk.camera

/** How the camera's preview is shown in its view: whole within it, or filling it. */
enum class CameraPreviewMode { FIT_IN, FILL_IN }
