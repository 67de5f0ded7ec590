package io.gallero.sdk.camera

/** How a picture was taken: by auto-snapping, or when asked. */
class CaptureInfo(val isCapturedAutomatically: Boolean)
