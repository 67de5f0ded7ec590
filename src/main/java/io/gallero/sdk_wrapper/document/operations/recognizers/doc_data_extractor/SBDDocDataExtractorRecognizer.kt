/*
 * Extracts document data from one caller-given image with the shared extractor held by SBDWrapper.
 * The arguments are read inside SBWrapper.runFunction, then the extraction runs on the shared
 * thread pool, and its result or the thrown error is sent back.
 */
package io.gallero.sdk_wrapper.document.operations.recognizers.doc_data_extractor

import io.gallero.sdk.documentdata.DocumentDataExtractorConfiguration
import io.gallero.sdk_wrapper.SBWrapper
import io.gallero.sdk_wrapper.arguments.SBImageInput
import io.gallero.sdk_wrapper.document.SBDWrapper
import io.gallero.sdk_wrapper.extensions.deserialize
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate
import org.json.JSONObject

/** The image to extract document data from and the extractor's configuration. */
class SBDDocDataExtractorRecognizeOnImageArgs(
    val image: SBImageInput = SBImageInput(),
    val configuration: DocumentDataExtractorConfiguration = DocumentDataExtractorConfiguration(),
)

object SBDDocDataExtractorRecognizer {

    /** Extracts the data of the document on the image; sends the extraction result. */
    @JvmStatic
    fun recognize(argsAsJson: JSONObject, resultDelegate: SBResultDelegate) {
        val licenseInfo = SBDWrapper.getLicenseInfoOrReject(resultDelegate) ?: return
        SBWrapper.runFunction(licenseInfo, resultDelegate) {
            val args = argsAsJson.deserialize(SBDDocDataExtractorRecognizeOnImageArgs::class.java)
            SBWrapper.threadPool.execute {
                try {
                    val extractor = SBDWrapper.docDataExtractor
                    // The configuration is set on the shared extractor before each run; a failed
                    // setting throws here and ends the call before the image is read.
                    extractor.setConfiguration(args.configuration).getOrThrow()
                    args.image.imageRef.use { image ->
                        extractor.run(image).getOrThrow().use {
                            SBResultDelegate.sendResultOnMainThread(resultDelegate, it.toJson())
                        }
                    }
                } catch (e: Throwable) {
                    SBResultDelegate.sendFailureOnMainThread(resultDelegate, e)
                }
            }
        }
    }
}
