/*
 * Carries license failures from SapManager's feature checks to the application.
 */
package io.gallero.sap

import io.gallero.sdk.licensing.Feature
import io.gallero.sdk.licensing.LicenseStatus

interface SDKLicenseErrorHandler {
    fun handle(status: LicenseStatus, feature: Feature, errorMessage: String)
}
