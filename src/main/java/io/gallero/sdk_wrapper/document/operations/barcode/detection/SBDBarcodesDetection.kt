/*
 * Entry points for barcode detection on an image or a PDF. Each first gets the license info and
 * returns early if there is none. It then gets the SDK components and hands the work to
 * SBDetectBarcodes. Any Throwable while getting a component is sent to the delegate on the main
 * thread, and the method stops without detecting.
 */
package io.gallero.sdk_wrapper.document.operations.barcode.detection

import io.gallero.sdk.barcode.BarcodeScanner
import io.gallero.sdk.pdf.PdfImagesExtractor
import io.gallero.sdk_wrapper.barcode.operations.detection.SBDetectBarcodes
import io.gallero.sdk_wrapper.document.SBDWrapper
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate
import org.json.JSONObject

object SBDBarcodesDetection {

    @JvmStatic
    fun detectOnImage(argsAsJSON: JSONObject, resultDelegate: SBResultDelegate) {
        val licenseInfo = SBDWrapper.getLicenseInfoOrReject(resultDelegate) ?: return
        val barcodeScanner = try {
            SBDWrapper.getBarcodeScanner()
        } catch (throwable: Throwable) {
            SBResultDelegate.sendFailureOnMainThread(resultDelegate, throwable)
            return
        }

        SBDetectBarcodes.detectOnImage(licenseInfo, argsAsJSON, barcodeScanner, resultDelegate)
    }

    @JvmStatic
    fun detectOnPdf(argsAsJSON: JSONObject, resultDelegate: SBResultDelegate) {
        val licenseInfo = SBDWrapper.getLicenseInfoOrReject(resultDelegate) ?: return
        // The vals can stay uninitialised here because the catch always returns, so both are
        // assigned before use.
        val barcodeScanner: BarcodeScanner
        val pdfImagesExtractor: PdfImagesExtractor
        try {
            // The scanner is fetched first, so if it fails the PDF extractor is never requested.
            barcodeScanner = SBDWrapper.getBarcodeScanner()
            pdfImagesExtractor = SBDWrapper.getPdfImagesExtractor()
        } catch (throwable: Throwable) {
            SBResultDelegate.sendFailureOnMainThread(resultDelegate, throwable)
            return
        }

        SBDetectBarcodes.detectOnPdf(licenseInfo, argsAsJSON, pdfImagesExtractor, barcodeScanner, resultDelegate)
    }
}
