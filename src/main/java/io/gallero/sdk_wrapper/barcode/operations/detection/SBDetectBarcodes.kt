/*
 * Scans for barcodes on a single image or on every page of a PDF and sends the barcodes as JSON.
 * Both entry points parse their arguments under the licence gate, then hand a work block to scan.
 * scan applies the optional configuration to the given scanner, runs the block on the wrapper's
 * pool and reports the result or any failure on the main thread.
 */
package io.gallero.sdk_wrapper.barcode.operations.detection

import io.gallero.sdk.barcode.BarcodeItem
import io.gallero.sdk.barcode.BarcodeScanner
import io.gallero.sdk.barcode.BarcodeScannerConfiguration
import io.gallero.sdk.barcode.BarcodeScannerResult
import io.gallero.sdk.licensing.LicenseInfo
import io.gallero.sdk.pdf.PdfImagesExtractor
import io.gallero.sdk_wrapper.SBWrapper
import io.gallero.sdk_wrapper.arguments.SBImageInput
import io.gallero.sdk_wrapper.extensions.deserialize
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate
import io.gallero.sdk_wrapper.operations.pdf_extraction.SBWrapperExtractFromPdfArguments
import org.json.JSONObject

/** The image to scan and, when given, the scanner's configuration for it. */
class SBDetectBarcodesArgs(
    val image: SBImageInput = SBImageInput(),
    val configuration: BarcodeScannerConfiguration? = null,
)

object SBDetectBarcodes {

    private fun scan(delegate: SBResultDelegate, scanner: BarcodeScanner, configuration: BarcodeScannerConfiguration?, work: () -> BarcodeScannerResult) =
        SBWrapper.threadPool.execute {
            try {
                // A configuration that fails to apply aborts the scan before any image is read.
                configuration?.let { scanner.setConfiguration(it).getOrThrow() }
                // use closes the scanner result once it has been turned into JSON.
                SBResultDelegate.sendResultOnMainThread(delegate, work().use { it.toJson() })
            } catch (e: Throwable) {
                SBResultDelegate.sendFailureOnMainThread(delegate, e)
            }
        }

    /** Sends the barcodes found on the image. */
    fun detectOnImage(licenseInfo: LicenseInfo, argsAsJSON: JSONObject, scanner: BarcodeScanner, delegate: SBResultDelegate) = SBWrapper.runFunction(licenseInfo, delegate) {
        val args = argsAsJSON.deserialize(SBDetectBarcodesArgs::class.java)
        scan(delegate, scanner, args.configuration) {
            // The image reference is closed once scanned, even when the scan fails.
            args.image.imageRef.use { scanner.run(it).getOrThrow() }
        }
    }

    /** Sends the barcodes found on all pages of the PDF at "pdfFileUri". */
    fun detectOnPdf(licenseInfo: LicenseInfo, argsAsJSON: JSONObject, extractor: PdfImagesExtractor, scanner: BarcodeScanner, delegate: SBResultDelegate) = SBWrapper.runFunction(licenseInfo, delegate) {
        val pdf = argsAsJSON.deserialize(SBWrapperExtractFromPdfArguments::class.java)
        // An absent or non-object "configuration" gives null, which leaves the scanner's current
        // settings in place.
        val configuration = argsAsJSON.optJSONObject("configuration")?.deserialize(BarcodeScannerConfiguration::class.java)
        scan(delegate, scanner, configuration) {
            try {
                val barcodes = mutableListOf<BarcodeItem>()
                // Extraction returns every page image at once, and each of them must be closed.
                val pages = extractor.extract(pdf.getPdfFile()).getOrThrow()
                pages.forEachIndexed { index, page ->
                    try {
                        page.use { barcodes += scanner.run(it).getOrThrow().barcodes }
                    } catch (e: Throwable) {
                        // On a failed page, the pages not yet reached are closed before
                        // rethrowing; use has already closed the failed page itself.
                        pages.drop(index + 1).forEach { it.close() }
                        throw e
                    }
                }
                BarcodeScannerResult(barcodes)
            } finally {
                // The temporary PDF file is deleted whether the scan succeeds or fails.
                pdf.deleteTmpPdfFile()
            }
        }
    }
}
