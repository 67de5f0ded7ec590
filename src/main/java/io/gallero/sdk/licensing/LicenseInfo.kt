/*
 * A status with its message; isValid holds only for OKAY.
 */
package io.gallero.sdk.licensing

class LicenseInfo(val status: LicenseStatus, val licenseStatusMessage: String) {
    val isValid: Boolean
        get() = status == LicenseStatus.OKAY
}
