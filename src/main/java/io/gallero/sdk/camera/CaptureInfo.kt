package io.gallero.sdk.camera

/** How a picture was taken. */
interface CaptureInfo
