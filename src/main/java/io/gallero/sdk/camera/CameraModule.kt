package io.gallero.sdk.camera

/** Which of the device's cameras is used. */
enum class CameraModule { FRONT, BACK }
