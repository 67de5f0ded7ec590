/*
 * Contract for types that expose their current license information as licenseInfo.
 */
package io.gallero.sdk

import io.gallero.sdk.licensing.LicenseInfo

interface LicensableSdk {
    val licenseInfo: LicenseInfo
}
