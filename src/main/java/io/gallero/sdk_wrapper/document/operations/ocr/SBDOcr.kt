/*
 * Runs text recognition on caller-given images or on a stored document, and reports where the OCR
 * language data lies. Both recognize entry points go through one private helper. It reads the JSON
 * arguments and checks the language list, then, on the shared thread pool, builds a fresh engine
 * manager, sets its engine mode and languages and hands it to the caller's work lambda. The
 * lambda's Result is unwrapped and the recognized text is sent with each page's text and
 * confidence; any throwable is sent as a failure instead.
 */
package io.gallero.sdk_wrapper.document.operations.ocr

import io.gallero.sdk.ocr.OcrEngineManager
import io.gallero.sdk.ocr.OcrResult
import io.gallero.sdk_wrapper.SBWrapper
import io.gallero.sdk_wrapper.arguments.SBImageInput
import io.gallero.sdk_wrapper.document.SBDWrapper
import io.gallero.sdk_wrapper.document.operations.configurations.SBDOcrConfiguration
import io.gallero.sdk_wrapper.extensions.deserialize
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate
import org.json.JSONArray
import org.json.JSONObject

/** The images to read and the OCR configuration. */
class SBDOcrOnImagesArgs(
    val images: List<SBImageInput> = emptyList(),
    val ocrConfiguration: SBDOcrConfiguration = SBDOcrConfiguration(),
)

/** The stored document to read and the OCR configuration. */
class SBDOcrOnDocumentArgs(
    val documentUuid: String = "",
    val ocrConfiguration: SBDOcrConfiguration = SBDOcrConfiguration(),
)

object SBDOcr {

    private fun OcrResult.toJson() = JSONObject()
        .put("recognizedText", recognizedText)
        .put("pages", JSONArray(pages.map { JSONObject().put("text", it.text).put("confidence", it.confidence) }))

    /** Sends where the OCR language data lies and which languages are installed there. */
    @JvmStatic
    fun getConfigs(resultDelegate: SBResultDelegate) {
        // This runs on the calling thread, not the pool. A null licence info ends the call with
        // nothing sent from here.
        SBDWrapper.getLicenseInfoOrReject(resultDelegate) ?: return
        try {
            val manager = SBDWrapper.galleroSDK.createOcrEngineManager()
            // org.json's put drops a key whose value is null, so without a language data path the
            // object holds only "installedLanguages".
            SBResultDelegate.sendResultOnMainThread(resultDelegate, JSONObject()
                .put("languageDataPath", manager.languageDataPath?.path)
                .put("installedLanguages", JSONArray(manager.installedLanguages.map { it.name })))
        } catch (e: Throwable) {
            SBResultDelegate.sendFailureOnMainThread(resultDelegate, e)
        }
    }

    @JvmStatic
    fun recognizeOnImages(argsAsJson: JSONObject, resultDelegate: SBResultDelegate) =
        recognize(argsAsJson, SBDOcrOnImagesArgs::class.java, resultDelegate, { it.ocrConfiguration }) { manager, args ->
            val images = args.images.map { it.imageRef }
            // The refs are closed in finally, so they are released whether recognition returns or
            // throws.
            try {
                manager.recognizeFromImageRefs(images)
            } finally {
                images.forEach { it.close() }
            }
        }

    @JvmStatic
    fun recognizeOnDocument(argsAsJson: JSONObject, resultDelegate: SBResultDelegate) =
        recognize(argsAsJson, SBDOcrOnDocumentArgs::class.java, resultDelegate, { it.ocrConfiguration }) { manager, args ->
            manager.recognizeFromDocument(SBDWrapper.documentApi.loadDocument(args.documentUuid).getOrThrow())
        }

    /** Reads the arguments, checks the configuration, then recognizes on the pool; sends the text. */
    private fun <T> recognize(
        argsAsJson: JSONObject,
        argsClass: Class<T>,
        delegate: SBResultDelegate,
        configuration: (T) -> SBDOcrConfiguration,
        work: (OcrEngineManager, T) -> io.gallero.common.Result<OcrResult>,
    ) {
        val licenseInfo = SBDWrapper.getLicenseInfoOrReject(delegate) ?: return
        SBWrapper.runFunction(licenseInfo, delegate) {
            val args = argsAsJson.deserialize(argsClass)
            // The configuration's check runs here, on the calling thread, before any work is
            // queued on the pool.
            val config = configuration(args).also { it.checkLanguageList() }
            SBWrapper.threadPool.execute {
                try {
                    val manager = SBDWrapper.galleroSDK.createOcrEngineManager()
                    // The languages become a set, so duplicates collapse: two equal entries plus
                    // one other give two languages.
                    manager.setOcrConfig(OcrEngineManager.OcrConfig(config.engineMode, config.languages.toSet()))
                    SBResultDelegate.sendResultOnMainThread(delegate, work(manager, args).getOrThrow().toJson())
                } catch (e: Throwable) {
                    SBResultDelegate.sendFailureOnMainThread(delegate, e)
                }
            }
        }
    }
}
