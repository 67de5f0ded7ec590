/*
 * Parses raw barcode text into a structured document on the wrapper's pool and sends it as JSON. A
 * missing "rawString" throws under the licence gate, before any background work starts.
 */
package io.gallero.sdk_wrapper.barcode.operations.parsing

import io.gallero.sdk.barcode.BarcodeDocumentParser
import io.gallero.sdk.licensing.LicenseInfo
import io.gallero.sdk_wrapper.SBWrapper
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate
import org.json.JSONObject

object SBBarcodeDocumentParser {

    /** Parses the barcode text "rawString" as a barcode document; sends the parsed document. */
    fun parseDocument(licenseInfo: LicenseInfo, argsAsJSON: JSONObject, parser: BarcodeDocumentParser, delegate: SBResultDelegate) {
        SBWrapper.runFunction(licenseInfo, delegate) {
            val rawString = argsAsJSON.getString("rawString")
            SBWrapper.threadPool.execute {
                try {
                    // The parsed document is closed after it is turned into JSON; a parse failure
                    // goes to the delegate instead.
                    SBResultDelegate.sendResultOnMainThread(delegate, parser.parse(rawString).getOrThrow().use { it.toJson() })
                } catch (e: Throwable) {
                    SBResultDelegate.sendFailureOnMainThread(delegate, e)
                }
            }
        }
    }
}
