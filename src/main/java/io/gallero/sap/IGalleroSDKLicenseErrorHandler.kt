package io.gallero.sap

import io.gallero.sdk.licensing.Feature
import io.gallero.sdk.licensing.LicenseStatus

/**
 * The application's callback for features refused by the license check.
 */
fun interface IGalleroSDKLicenseErrorHandler {
    fun handleLicenseStatusError(status: LicenseStatus, feature: Feature, errorMessage: String)
}
