/*
 * Builds PDFs either from caller-given images or from a stored document. Both methods read their
 * JSON arguments inside SBWrapper.runFunction and do the work on the shared thread pool. On
 * success they send a file URI string, and on failure the thrown error. Image references taken
 * from the inputs are closed once generation ends, before anything is sent.
 */
package io.gallero.sdk_wrapper.document.operations.pdf

import android.net.Uri
import io.gallero.sdk.pdfgeneration.PdfConfiguration
import io.gallero.sdk_wrapper.SBWrapper
import io.gallero.sdk_wrapper.arguments.SBImageInput
import io.gallero.sdk_wrapper.document.SBDWrapper
import io.gallero.sdk_wrapper.extensions.deserialize
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate
import io.gallero.sdk_wrapper.utils.SBStorageUtils
import java.io.File
import java.util.UUID
import org.json.JSONObject

/** The images of a new PDF. */
class SBDPdfFromImagesArgs(val images: List<SBImageInput> = emptyList())

/** The stored document whose PDF is made. */
class SBDPdfFromDocumentParams(val documentUuid: String = "")

object SBDPdf {

    /** Writes the images to a new PDF file; sends its file URI. */
    @JvmStatic
    fun generateFromImages(argsAsJson: JSONObject, resultDelegate: SBResultDelegate) {
        val licenseInfo = SBDWrapper.getLicenseInfoOrReject(resultDelegate) ?: return
        SBWrapper.runFunction(licenseInfo, resultDelegate) {
            val args = argsAsJson.deserialize(SBDPdfFromImagesArgs::class.java)
            SBWrapper.threadPool.execute {
                try {
                    val images = args.images.map { it.imageRef }
                    // A random UUID name gives each call its own file in the temporary folder, so
                    // parallel calls do not write to the same PDF.
                    val file = File(SBStorageUtils.tmpFilesDirectory, "${UUID.randomUUID()}.pdf")
                    try {
                        // getOrThrow turns a failed generation into an exception, which the outer
                        // catch sends as the failure; the finally still closes the refs first.
                        SBDWrapper.getPdfGenerator().generateFromImageRefs(images, file, PdfConfiguration.default()).getOrThrow()
                    } finally {
                        images.forEach { it.close() }
                    }
                    SBResultDelegate.sendResultOnMainThread(resultDelegate, Uri.fromFile(file).toString())
                } catch (e: Throwable) {
                    SBResultDelegate.sendFailureOnMainThread(resultDelegate, e)
                }
            }
        }
    }

    /** Makes the PDF of a stored document; sends the URI of the document's PDF. */
    @JvmStatic
    fun createFromDocument(paramsAsJson: JSONObject, resultDelegate: SBResultDelegate) {
        val licenseInfo = SBDWrapper.getLicenseInfoOrReject(resultDelegate) ?: return
        SBWrapper.runFunction(licenseInfo, resultDelegate) {
            val params = paramsAsJson.deserialize(SBDPdfFromDocumentParams::class.java)
            SBWrapper.threadPool.execute {
                try {
                    val document = SBDWrapper.documentApi.loadDocument(params.documentUuid).getOrThrow()
                    // The generator's return value is only checked for failure; the URI sent comes
                    // from the document's own pdfUri.
                    SBDWrapper.getPdfGenerator().generate(document, PdfConfiguration.default()).getOrThrow()
                    SBResultDelegate.sendResultOnMainThread(resultDelegate, document.pdfUri.toString())
                } catch (e: Throwable) {
                    SBResultDelegate.sendFailureOnMainThread(resultDelegate, e)
                }
            }
        }
    }
}
