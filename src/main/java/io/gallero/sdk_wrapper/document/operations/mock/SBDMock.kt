package io.gallero.sdk_wrapper.document.operations.mock

import io.gallero.sdk.camera.CameraViewType
import io.gallero.sdk.camera.GalleroCameraViewConfigurationProvider
import io.gallero.sdk_wrapper.extensions.toBitmap
import io.gallero.sdk_wrapper.extensions.toValidUri
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate
import org.json.JSONObject

object SBDMock {

    /**
     * From now on the camera of the scanner views shows and delivers the image at "imageFileUri";
     * without it, the device camera is used again.
     */
    @JvmStatic
    fun camera(argsAsJson: JSONObject, resultDelegate: SBResultDelegate) {
        try {
            GalleroCameraViewConfigurationProvider.cameraViewType =
                argsAsJson.optString("imageFileUri").takeIf { it.isNotEmpty() }
                    ?.let { CameraViewType.Mock(it.toValidUri().toBitmap()) }
                    ?: CameraViewType.CameraX
            SBResultDelegate.sendSuccessOnMainThread(resultDelegate)
        } catch (e: Throwable) {
            SBResultDelegate.sendFailureOnMainThread(resultDelegate, e)
        }
    }
}
