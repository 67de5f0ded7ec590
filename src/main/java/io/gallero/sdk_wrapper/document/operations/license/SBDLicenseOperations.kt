/*
 * Answers a licence-state query with a JSON object holding the validity flag, the status
 * constant's name and the status message, and sends it on the main thread.
 */
package io.gallero.sdk_wrapper.document.operations.license

import io.gallero.sdk.licensing.LicenseInfo
import io.gallero.sdk_wrapper.document.SBDWrapper
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate
import org.json.JSONObject

object SBDLicenseOperations {

    /** Sends the licence's state; not gated by it. */
    @JvmStatic
    fun getLicenseInfo(resultDelegate: SBResultDelegate) {
        // A null licence info ends the call here, and nothing is sent from this method.
        val licenseInfo = SBDWrapper.getLicenseInfoOrReject(resultDelegate) ?: return
        SBResultDelegate.sendResultOnMainThread(resultDelegate, licenseInfo.toJson())
    }

    private fun LicenseInfo.toJson() = JSONObject()
        .put("isLicenseValid", isValid)
        .put("licenseStatus", status.name)
        .put("licenseStatusMessage", licenseStatusMessage)
}
