/*
 * Reads the machine-readable zone of one caller-given image. Unlike the document data extractor, a
 * new scanner is built from each call's configuration. The run happens on the shared thread pool,
 * and its result or the thrown error is sent back.
 */
package io.gallero.sdk_wrapper.document.operations.recognizers.mrz

import io.gallero.sdk.mrz.MrzScannerConfiguration
import io.gallero.sdk_wrapper.SBWrapper
import io.gallero.sdk_wrapper.arguments.SBImageInput
import io.gallero.sdk_wrapper.document.SBDWrapper
import io.gallero.sdk_wrapper.extensions.deserialize
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate
import org.json.JSONObject

/** The image to read the MRZ from and the scanner's configuration. */
class SBDMrzRecognizeOnImageArgs(
    val image: SBImageInput = SBImageInput(),
    val configuration: MrzScannerConfiguration = MrzScannerConfiguration(),
)

object SBDMrzRecognizer {

    /** Reads the machine-readable zone on the image; sends the scanner's result. */
    @JvmStatic
    fun recognize(argsAsJson: JSONObject, resultDelegate: SBResultDelegate) {
        val licenseInfo = SBDWrapper.getLicenseInfoOrReject(resultDelegate) ?: return
        SBWrapper.runFunction(licenseInfo, resultDelegate) {
            val args = argsAsJson.deserialize(SBDMrzRecognizeOnImageArgs::class.java)
            SBWrapper.threadPool.execute {
                try {
                    // A failed scanner creation throws here and is sent as the failure before the
                    // image is read.
                    val scanner = SBDWrapper.galleroSDK.createMrzScanner(args.configuration).getOrThrow()
                    args.image.imageRef.use { image ->
                        scanner.run(image).getOrThrow().use {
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
