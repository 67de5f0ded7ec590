package io.gallero.sdk_wrapper.document.operations.pdf_extraction

import io.gallero.common.Result
import io.gallero.sdk_wrapper.document.SBDWrapper
import io.gallero.sdk_wrapper.extensions.deserialize
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate
import io.gallero.sdk_wrapper.operations.pdf_extraction.SBExtractFromPdf
import io.gallero.sdk_wrapper.operations.pdf_extraction.SBWrapperExtractFromPdfArguments
import org.json.JSONObject

object SBDExtractFromPdf {

    /**
     * This method extracts images from a PDF document.
     * @param argsAsJSON: JSON object with the extraction arguments
     * @param resultDelegate: a SBResultDelegate Interface implementation that receives the result
     */
    @JvmStatic
    fun extractImages(argsAsJSON: JSONObject, resultDelegate: SBResultDelegate) {
        // A null license result ends the call here, before any extractor is fetched.
        val licenseInfo = SBDWrapper.getLicenseInfoOrReject(resultDelegate) ?: return
        // A failure to obtain the extractor goes to the delegate, and extraction never starts.
        val extractor = try {
            SBDWrapper.getPdfImagesExtractor()
        } catch (throwable: Throwable) {
            SBResultDelegate.sendFailureOnMainThread(resultDelegate, throwable)
            return
        }
        SBExtractFromPdf.extractImages(licenseInfo, argsAsJSON, resultDelegate, extractor)
    }

    /**
     * This method extracts pages from a PDF document.
     * @param argsAsJSON: Deserializable JSON object to SBWrapperExtractFromPdfArguments
     * @return the ids of the legacy pages made from the PDF's pages, in order
     */
    fun extractLegacyPages(argsAsJSON: JSONObject): Result<List<String>> {
        val pdfArguments = argsAsJSON.deserialize(SBWrapperExtractFromPdfArguments::class.java)
        // The finally block deletes the temporary PDF even when extraction throws; the exception
        // still reaches the caller.
        return try {
            SBDWrapper.getPdfPagesExtractor().extract(pdfArguments.getPdfFile())
        } finally {
            pdfArguments.deleteTmpPdfFile()
        }
    }
}
