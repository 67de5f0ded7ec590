/*
 * Extracts the images of a PDF into SBStorageUtils.imagesFromPdfDirectory and sends their URIs as
 * a JSON array of strings. The arguments are read inside SBWrapper.runFunction, and the extraction
 * runs on the shared thread pool.
 */
package io.gallero.sdk_wrapper.operations.pdf_extraction

import io.gallero.sdk.licensing.LicenseInfo
import io.gallero.sdk.pdf.PdfImagesExtractor
import io.gallero.sdk_wrapper.SBWrapper
import io.gallero.sdk_wrapper.extensions.deserialize
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate
import io.gallero.sdk_wrapper.utils.SBStorageUtils
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

object SBExtractFromPdf {

    /** Writes the images of the PDF to image files; sends their file URIs. */
    fun extractImages(licenseInfo: LicenseInfo, argsAsJSON: JSONObject, resultDelegate: SBResultDelegate, extractor: PdfImagesExtractor) {
        SBWrapper.runFunction(licenseInfo, resultDelegate) {
            val args = argsAsJSON.deserialize(SBWrapperExtractFromPdfArguments::class.java)
            SBWrapper.threadPool.execute {
                try {
                    // Each call passes a new random UUID string, together with the quality and
                    // scaling from the arguments.
                    val uris = extractor.extract(
                        args.getPdfFile(), SBStorageUtils.imagesFromPdfDirectory, UUID.randomUUID().toString(),
                        quality = args.quality, scaling = args.scaling,
                    ).getOrThrow()
                    SBResultDelegate.sendResultOnMainThread(resultDelegate, JSONArray(uris.map { it.toString() }))
                } catch (e: Throwable) {
                    SBResultDelegate.sendFailureOnMainThread(resultDelegate, e)
                } finally {
                    // Runs after both success and failure. Only a copy made from a non-file URI is
                    // deleted; the caller's own file stays.
                    args.deleteTmpPdfFile()
                }
            }
        }
    }
}
