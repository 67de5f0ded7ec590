package io.gallero.sdk.camera

/** The camera the SDK's views use from now on. */
object GalleroCameraViewConfigurationProvider {
    @JvmStatic
    var cameraViewType: CameraViewType = CameraViewType.CameraX
}
