package io.gallero.sdk_wrapper.document.operations.barcode.parsing

import io.gallero.sdk_wrapper.barcode.operations.parsing.SBBarcodeDocumentParser
import io.gallero.sdk_wrapper.document.SBDWrapper
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate
import org.json.JSONObject

/**
 * Main class for interacting with the Gallero Barcode Document Format parser.
 *
 * Use this class to access document parsing functionality.
 */
object SBDBarcodeDocumentParser {

    /**
     * Parse a Barcode Document Format barcode payload.
     *
     * @param argsAsJSON arguments of the parsing as JSON.
     *
     * @param resultDelegate receives the parsed document, or the error if the parser
     * could not be obtained or the parsing failed.
     */
    @JvmStatic
    fun parseDocument(argsAsJSON: JSONObject, resultDelegate: SBResultDelegate) {
        // Returns early when no license info is available.
        val licenseInfo = SBDWrapper.getLicenseInfoOrReject(resultDelegate) ?: return
        // A failure to obtain the parser is reported on the main thread instead of being thrown to
        // the caller.
        val barcodeParser = try {
            SBDWrapper.getBarcodeDocumentParser()
        } catch (throwable: Throwable) {
            SBResultDelegate.sendFailureOnMainThread(resultDelegate, throwable)
            return
        }

        SBBarcodeDocumentParser.parseDocument(licenseInfo, argsAsJSON, barcodeParser, resultDelegate)
    }
}
