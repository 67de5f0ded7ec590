/*
 * The license check. This build makes no license key and verifies none: with any key or none the
 * license is invalid, and every feature check returns false and is reported through the
 * registered SDKLicenseErrorHandler. There is no trial.
 */
package io.gallero.sap

import io.gallero.sdk.licensing.Feature
import io.gallero.sdk.licensing.LicenseInfo
import io.gallero.sdk.licensing.LicenseStatus

class SapManager(licenseKey: String?) {

    val licenseInfo: LicenseInfo = if (licenseKey.isNullOrBlank()) {
        LicenseInfo(LicenseStatus.FAILURE_NOT_SET, "No license key was set.")
    } else {
        LicenseInfo(LicenseStatus.FAILURE_CORRUPTED, "The license key could not be verified.")
    }

    private var licenseErrorHandler: SDKLicenseErrorHandler? = null

    fun setLicenseErrorHandler(handler: SDKLicenseErrorHandler) {
        licenseErrorHandler = handler
    }

    fun checkLicenseStatus(feature: Feature): Boolean {
        if (licenseInfo.isValid) return true
        licenseErrorHandler?.handle(licenseInfo.status, feature, licenseInfo.licenseStatusMessage)
        return false
    }
}
