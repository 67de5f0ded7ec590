/*
 * Adapts the SDK's license error callback. Each reported error is posted to the main thread, where
 * it goes to the optional user handler and is then logged as two error lines: one with status and
 * message, one naming the unavailable feature.
 */
package io.gallero.sdk

import android.os.Handler
import android.os.Looper
import io.gallero.sap.IGalleroSDKLicenseErrorHandler
import io.gallero.sap.SDKLicenseErrorHandler
import io.gallero.sdk.licensing.Feature
import io.gallero.sdk.licensing.LicenseStatus
import io.gallero.sdk.util.log.Logger

internal class SDKLicenseErrorHandlerImpl(
    val licenseErrorHandler: IGalleroSDKLicenseErrorHandler?,
    val logger: Logger
) : SDKLicenseErrorHandler {

    private val mainHandler = Handler(Looper.getMainLooper())

    override fun handle(status: LicenseStatus, feature: Feature, errorMessage: String) {
        // Report on the main thread
        mainHandler.post {
            licenseErrorHandler?.handleLicenseStatusError(status, feature, errorMessage)
            logger.e("GalleroSDK", "license status:" + status.name + " message:" + errorMessage)
            logger.e("GalleroSDK", "feature not available:" + feature.name)
        }
    }
}
