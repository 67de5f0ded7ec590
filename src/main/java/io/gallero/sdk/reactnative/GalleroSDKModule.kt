/*
 * Exposes the native scanning SDK to JavaScript under one module name, with a promise-based method
 * for each operation. The methods are grouped by area: setup and licensing, analytics, barcodes,
 * recognizers, documents, legacy pages, image and file operations, image refs, and ready-to-use
 * screens. Only two paths do more than forward the call. Analytics events are pushed to JavaScript
 * through React Native's device event emitter as they arrive. Ready-to-use screens are launched
 * from the current Activity, and a temporary activity-result listener hands each result back to
 * the screen's launcher. None of the other methods here check whether initialize was called first.
 */
package io.gallero.sdk.reactnative

import android.app.Activity
import android.app.Application
import android.content.Intent
import com.facebook.react.bridge.BaseActivityEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import io.gallero.sdk.reactnative.extensions.toJSON
import io.gallero.sdk.reactnative.extensions.toJSONArray
import io.gallero.sdk.reactnative.extensions.toWritableMap
import io.gallero.sdk_wrapper.document.operations.analytics.SBDAnalytics
import io.gallero.sdk_wrapper.document.operations.barcode.detection.SBDBarcodesDetection
import io.gallero.sdk_wrapper.document.operations.barcode.parsing.SBDBarcodeDocumentParser
import io.gallero.sdk_wrapper.document.operations.doc_analyzer.SBDDocumentQualityAnalyzer
import io.gallero.sdk_wrapper.document.operations.doc_data_extractor.SBDDocumentDataExtractor
import io.gallero.sdk_wrapper.document.operations.doc_detection.SBDDocumentDetection
import io.gallero.sdk_wrapper.document.operations.doc_enhancer.SBDDocumentEnhancer
import io.gallero.sdk_wrapper.document.operations.document.SBDDocument
import io.gallero.sdk_wrapper.document.operations.image_filters.SBDImageFilters
import io.gallero.sdk_wrapper.document.operations.image_operations.SBDImageOperations
import io.gallero.sdk_wrapper.document.operations.legacy_page.SBDLegacyPage
import io.gallero.sdk_wrapper.document.operations.license.SBDLicenseOperations
import io.gallero.sdk_wrapper.document.operations.mock.SBDMock
import io.gallero.sdk_wrapper.document.operations.ocr.SBDOcr
import io.gallero.sdk_wrapper.document.operations.pdf.SBDPdf
import io.gallero.sdk_wrapper.document.operations.pdf_extraction.SBDExtractFromPdf
import io.gallero.sdk_wrapper.document.operations.recognizers.check.SBDCheckRecognizer
import io.gallero.sdk_wrapper.document.operations.recognizers.credit_card.SBDCreditCardRecognizer
import io.gallero.sdk_wrapper.document.operations.recognizers.doc_data_extractor.SBDDocDataExtractorRecognizer
import io.gallero.sdk_wrapper.document.operations.recognizers.mrz.SBDMrzRecognizer
import io.gallero.sdk_wrapper.document.operations.setup.SBDSetupOperations
import io.gallero.sdk_wrapper.document.operations.tif.SBDTiff
import io.gallero.sdk_wrapper.document.rtuui.check_recognizer.SBDRtuUiCheckScanner
import io.gallero.sdk_wrapper.document.rtuui.credit_card_scanner.SBDRtuUiCreditCardScanner
import io.gallero.sdk_wrapper.document.rtuui.cropping.SBDRtuUiCroppingScreen
import io.gallero.sdk_wrapper.document.rtuui.document_data_extractor.SBDRtuUiDDE
import io.gallero.sdk_wrapper.document.rtuui.document_scanner.SBDRtuUiDocumentScanner
import io.gallero.sdk_wrapper.extensions.toListUnsafe
import io.gallero.sdk_wrapper.rtuui.SBRtuUiBase

/**
 * This is the React Native bridge module for the SDK. Nearly every method follows one pattern:
 * convert the ReadableMap to JSON, call the matching SBD operation, and pass a new
 * GalleroSDKPluginResultDelegate wrapping the promise. The operation settles the promise through
 * that delegate. Each call gets its own delegate, so one promise is never shared between
 * operations.
 */
class GalleroSDKModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    /**
     * Both strings are shared with the JavaScript side and must match what it uses, so renaming
     * either one here alone breaks module lookup or event subscription.
     */
    companion object {
        /**
         * React Native registers the module under the value getName returns, so JavaScript reaches
         * it as NativeModules.RNGalleroSDK.
         */
        const val NAME = "RNGalleroSDK"
        /**
         * Used as the event name for every analytics emission in setAnalyticsServiceCallback, so a
         * JavaScript listener must subscribe to exactly this string to receive anything.
         */
        const val ANALYTICS_EVENT = "analyticsEvent"
    }

    /**
     * Changing the returned value changes the key JavaScript must use to find this module.
     */
    override fun getName(): String {
        return NAME
    }

    /**
     * React Native's NativeEventEmitter calls addListener and removeListeners on the native module
     * when JavaScript subscribes or unsubscribes, so both must exist. This module keeps no
     * listener count, and emission in setAnalyticsServiceCallback does not depend on them.
     */
    @ReactMethod
    fun addListener(type: String) {
        // Intentionally empty.
    }

    /**
     * Receives the number of listeners removed on the JavaScript side; nothing is tracked here, so
     * the count is ignored.
     */
    @ReactMethod
    fun removeListeners(type: Int) {
        // Intentionally empty.
    }
    // Lifecycle
    @ReactMethod
    fun initialize(options: ReadableMap, promise: Promise) {
        // Both branches reject with the same message. The outer one fires when React Native
        // reports no active context, and the accessor also logs a warning then. The inner one
        // fires only if initializeSdk itself yields null. Otherwise the delegate settles the
        // promise. The SDK receives the context's application object rather than any Activity.
        reactApplicationContextIfActiveOrWarn?.let { context ->
            SBDSetupOperations.initializeSdk(context.applicationContext as Application, options.toJSON(), GalleroSDKPluginResultDelegate(promise)) ?:
            promise.reject("", "React Native Instance has already disappeared.")
        } ?: promise.reject("", "React Native Instance has already disappeared.")
    }

    /**
     * Takes no parameters. React Native supplies the promise as the last argument, so JavaScript
     * calls this with no arguments at all.
     */
    @ReactMethod
    fun getLicenseInfo(promise: Promise) =
        SBDLicenseOperations.getLicenseInfo(GalleroSDKPluginResultDelegate(promise))

    /**
     * OCR configurations are read through SBDOcr, the same object that runs recognition in
     * recognizeOcrOnImages and recognizeOcrOnDocument.
     */
    @ReactMethod
    fun getOcrConfigs(promise: Promise) =
        SBDOcr.getConfigs(GalleroSDKPluginResultDelegate(promise))

    /**
     * Storage cleanup goes through the setup operations, not SBDDocument; deleteAllDocuments and
     * removeAllLegacyPages are separate calls with their own operations.
     */
    @ReactMethod
    fun cleanupStorage(promise: Promise) =
        SBDSetupOperations.cleanup(GalleroSDKPluginResultDelegate(promise))

    /**
     * The promise only reports the outcome of subscribing. Events come later through the lambda
     * and are never delivered through this promise.
     */
    @ReactMethod
    fun setAnalyticsServiceCallback(promise: Promise) {
        // For each event the lambda fetches the React context again. If it is no longer active,
        // the safe calls skip the emit and that event is dropped. Otherwise the event is converted
        // with toWritableMap and emitted under ANALYTICS_EVENT.
        SBDAnalytics.subscribe(GalleroSDKPluginResultDelegate(promise)) { event ->
            reactApplicationContextIfActiveOrWarn?.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                ?.emit(ANALYTICS_EVENT, event.toWritableMap())
        }
    }

    /**
     * Calls the same subscribe as setAnalyticsServiceCallback but passes null in place of the
     * event lambda, so no emitter callback is handed to SBDAnalytics. The promise settles through
     * the delegate as before.
     */
    @ReactMethod
    fun removeAnalyticsServiceCallback(promise: Promise) =
        SBDAnalytics.subscribe(GalleroSDKPluginResultDelegate(promise), null)

    // Mock
    @ReactMethod
    fun mockCamera(params: ReadableMap, promise: Promise) =
        SBDMock.camera(params.toJSON(), GalleroSDKPluginResultDelegate(promise))

    // Barcode
    @ReactMethod
    fun scanBarcodesFromImage(params: ReadableMap, promise: Promise) =
        SBDBarcodesDetection.detectOnImage(params.toJSON(), GalleroSDKPluginResultDelegate(promise))

    /**
     * Uses the same detector object as scanBarcodesFromImage, but its PDF entry point.
     */
    @ReactMethod
    fun scanBarcodesFromPdf(params: ReadableMap, promise: Promise) =
        SBDBarcodesDetection.detectOnPdf(params.toJSON(), GalleroSDKPluginResultDelegate(promise))

    /**
     * As with every plain forward here, this module reads no key of params. A missing or wrongly
     * typed field is not noticed at this layer, and whatever the operation reports reaches
     * JavaScript through the delegate.
     */
    @ReactMethod
    fun parseBarcodeDocument(params: ReadableMap, promise: Promise) =
        SBDBarcodeDocumentParser.parseDocument(params.toJSON(), GalleroSDKPluginResultDelegate(promise))

    // Recognizers
    @ReactMethod
    fun scanCheckFromImage(params: ReadableMap, promise: Promise) =
        SBDCheckRecognizer.recognize(params.toJSON(), GalleroSDKPluginResultDelegate(promise))

    /**
     * All four recognizer methods call recognize; only the target object differs, so adding a
     * recognizer follows the same two-line shape.
     */
    @ReactMethod
    fun scanCreditCardFromImage(params: ReadableMap, promise: Promise) =
        SBDCreditCardRecognizer.recognize(params.toJSON(), GalleroSDKPluginResultDelegate(promise))

    @ReactMethod
    fun scanMrzFromImage(params: ReadableMap, promise: Promise) =
        SBDMrzRecognizer.recognize(params.toJSON(), GalleroSDKPluginResultDelegate(promise))

    /**
     * Forwards to SBDDocDataExtractorRecognizer, not SBDDocumentDataExtractor; the latter is used
     * only by verifyDocument below.
     */
    @ReactMethod
    fun extractDocumentDataFromImage(params: ReadableMap, promise: Promise) =
        SBDDocDataExtractorRecognizer.recognize(params.toJSON(), GalleroSDKPluginResultDelegate(promise))

    /**
     * documentParts is the only key read from params, so any other keys sent from JavaScript are
     * ignored here.
     */
    @ReactMethod
    fun verifyDocument(params: ReadableMap, promise: Promise) {
        // A missing documentParts is passed on as an empty list, which the operation rejects
        // through the promise. Unlike the other methods, this one unpacks one field and passes it
        // as a list rather than handing over the whole map as JSON.
        val documentParts = params.getArray("documentParts")?.toJSONArray()?.toListUnsafe() ?: emptyList()
        SBDDocumentDataExtractor.verifyDocument(documentParts, GalleroSDKPluginResultDelegate(promise))
    }

    // Document
    @ReactMethod
    fun createDocumentFromImages(params: ReadableMap, promise: Promise) =
        SBDDocument.createFromImages(params.toJSON(), GalleroSDKPluginResultDelegate(promise))

    @ReactMethod
    fun createDocumentFromLegacyPages(params: ReadableMap, promise: Promise) =
        SBDDocument.createFromLegacyPages(params.toJSON(), GalleroSDKPluginResultDelegate(promise))

    /**
     * The operation is spelled createFromPDF, which matters when searching for the matching call.
     */
    @ReactMethod
    fun createDocumentFromPdf(params: ReadableMap, promise: Promise) =
        SBDDocument.createFromPDF(params.toJSON(), GalleroSDKPluginResultDelegate(promise))

    @ReactMethod
    fun documentExists(params: ReadableMap, promise: Promise) =
        SBDDocument.exists(params.toJSON(), GalleroSDKPluginResultDelegate(promise))

    @ReactMethod
    fun loadDocument(params: ReadableMap, promise: Promise) =
        SBDDocument.load(params.toJSON(), GalleroSDKPluginResultDelegate(promise))

    /**
     * The JavaScript name says Uuids while the operation is storedIDs. Like the other no-argument
     * methods, it takes only the promise.
     */
    @ReactMethod
    fun getStoredDocumentUuids(promise: Promise) =
        SBDDocument.storedIDs(GalleroSDKPluginResultDelegate(promise))

    @ReactMethod
    fun cloneDocument(params: ReadableMap, promise: Promise) =
        SBDDocument.clone(params.toJSON(), GalleroSDKPluginResultDelegate(promise))

    @ReactMethod
    fun deleteDocument(params: ReadableMap, promise: Promise) =
        SBDDocument.delete(params.toJSON(), GalleroSDKPluginResultDelegate(promise))

    /**
     * Takes no params, so it cannot be limited to particular documents; it calls deleteAll on
     * SBDDocument.
     */
    @ReactMethod
    fun deleteAllDocuments(promise: Promise) =
        SBDDocument.deleteAll(GalleroSDKPluginResultDelegate(promise))

    @ReactMethod
    fun addPages(params: ReadableMap, promise: Promise) =
        SBDDocument.addPages(params.toJSON(), GalleroSDKPluginResultDelegate(promise))

    @ReactMethod
    fun movePage(params: ReadableMap, promise: Promise) =
        SBDDocument.movePage(params.toJSON(), GalleroSDKPluginResultDelegate(promise))

    @ReactMethod
    fun modifyPage(params: ReadableMap, promise: Promise) =
        SBDDocument.modifyPage(params.toJSON(), GalleroSDKPluginResultDelegate(promise))

    @ReactMethod
    fun removePagesFromDocument(params: ReadableMap, promise: Promise) =
        SBDDocument.removePages(params.toJSON(), GalleroSDKPluginResultDelegate(promise))

    @ReactMethod
    fun removeAllPages(params: ReadableMap, promise: Promise) =
        SBDDocument.removeAllPages(params.toJSON(), GalleroSDKPluginResultDelegate(promise))

    // Document Detection
    @ReactMethod
    fun scanDocumentFromImage(params: ReadableMap, promise: Promise) =
        SBDDocumentDetection.scanFromImage(params.toJSON(), GalleroSDKPluginResultDelegate(promise))

    @ReactMethod
    fun analyzeDocumentQualityOnImage(params: ReadableMap, promise: Promise) =
        SBDDocumentQualityAnalyzer.analyzeOnImage(params.toJSON(), GalleroSDKPluginResultDelegate(promise))

    // Legacy
    @ReactMethod
    fun removeLegacyPage(params: ReadableMap, promise: Promise) =
        SBDLegacyPage.removePage(params.toJSON(), GalleroSDKPluginResultDelegate(promise))

    /**
     * Counterpart of removeLegacyPage that takes no params and calls removeAllPages on
     * SBDLegacyPage.
     */
    @ReactMethod
    fun removeAllLegacyPages(promise: Promise) =
        SBDLegacyPage.removeAllPages(GalleroSDKPluginResultDelegate(promise))

    @ReactMethod
    fun setDocumentImageOnLegacyPage(params: ReadableMap, promise: Promise) =
        SBDLegacyPage.setDocumentImage(params.toJSON(), GalleroSDKPluginResultDelegate(promise))

    /**
     * The parameter is named map rather than params, but it is converted and forwarded in the same
     * way.
     */
    @ReactMethod
    fun refreshImageUrisOnLegacyPage(map: ReadableMap, promise: Promise) =
        SBDLegacyPage.refreshImageUris(map.toJSON(), GalleroSDKPluginResultDelegate(promise))

    // Document Enhancer
    @ReactMethod
    fun straightenDocumentImage(params: ReadableMap, promise: Promise) =
        SBDDocumentEnhancer.straightenImage(params.toJSON(), GalleroSDKPluginResultDelegate(promise))

    // Image Filters
    @ReactMethod
    fun applyFiltersOnImageFile(params: ReadableMap, promise: Promise) =
        SBDImageFilters.applyFiltersOnImageFile(params.toJSON(), GalleroSDKPluginResultDelegate(promise))

    /**
     * Pairs with applyFiltersOnImageFile on the same SBDImageFilters object; both forward their
     * map unchanged, and each operation reads its own input shape.
     */
    @ReactMethod
    fun applyFiltersOnImage(params: ReadableMap, promise: Promise) =
        SBDImageFilters.applyFiltersOnImage(params.toJSON(), GalleroSDKPluginResultDelegate(promise))

    // Image Operations
    @ReactMethod
    fun rotateImageFile(params: ReadableMap, promise: Promise) =
        SBDImageOperations.rotateImageFile(params.toJSON(), GalleroSDKPluginResultDelegate(promise))

    @ReactMethod
    fun rotateImage(params: ReadableMap, promise: Promise) =
        SBDImageOperations.rotateImage(params.toJSON(), GalleroSDKPluginResultDelegate(promise))

    @ReactMethod
    fun resizeImageFile(params: ReadableMap, promise: Promise) =
        SBDImageOperations.resizeImageFile(params.toJSON(), GalleroSDKPluginResultDelegate(promise))

    @ReactMethod
    fun resizeImage(params: ReadableMap, promise: Promise) =
        SBDImageOperations.resizeImage(params.toJSON(), GalleroSDKPluginResultDelegate(promise))

    @ReactMethod
    fun cropImageFile(params: ReadableMap, promise: Promise) =
        SBDImageOperations.cropImageFile(params.toJSON(), GalleroSDKPluginResultDelegate(promise))

    @ReactMethod
    fun cropImage(params: ReadableMap, promise: Promise) =
        SBDImageOperations.cropImage(params.toJSON(), GalleroSDKPluginResultDelegate(promise))

    /**
     * The JavaScript name readImageData maps to the operation getImageData.
     */
    @ReactMethod
    fun readImageData(params: ReadableMap, promise: Promise) =
        SBDImageOperations.getImageData(params.toJSON(), GalleroSDKPluginResultDelegate(promise))

    // OCR
    @ReactMethod
    fun recognizeOcrOnImages(params: ReadableMap, promise: Promise) =
        SBDOcr.recognizeOnImages(params.toJSON(), GalleroSDKPluginResultDelegate(promise))

    @ReactMethod
    fun recognizeOcrOnDocument(params: ReadableMap, promise: Promise) =
        SBDOcr.recognizeOnDocument(params.toJSON(), GalleroSDKPluginResultDelegate(promise))

    // File Generators
    @ReactMethod
    fun generatePdfFromImages(params: ReadableMap, promise: Promise) =
        SBDPdf.generateFromImages(params.toJSON(), GalleroSDKPluginResultDelegate(promise))

    /**
     * The PDF and TIFF generators each pair a generateFromImages call with a createFromDocument
     * call, while all four JavaScript names start with generate.
     */
    @ReactMethod
    fun generatePdfFromDocument(params: ReadableMap, promise: Promise) =
        SBDPdf.createFromDocument(params.toJSON(), GalleroSDKPluginResultDelegate(promise))

    @ReactMethod
    fun generateTiffFromImages(params: ReadableMap, promise: Promise) =
        SBDTiff.generateFromImages(params.toJSON(), GalleroSDKPluginResultDelegate(promise))

    @ReactMethod
    fun generateTiffFromDocument(params: ReadableMap, promise: Promise) =
        SBDTiff.createFromDocument(params.toJSON(), GalleroSDKPluginResultDelegate(promise))

    /**
     * Extraction uses its own SBDExtractFromPdf object, separate from SBDPdf used for generation
     * and from SBDDocument.createFromPDF used by createDocumentFromPdf.
     */
    @ReactMethod
    fun extractImageFilesFromPdf(params: ReadableMap, promise: Promise) =
        SBDExtractFromPdf.extractImages(params.toJSON(), GalleroSDKPluginResultDelegate(promise))

    // ImageRef
    @ReactMethod
    fun imageRefDeserialize(params: ReadableMap, promise: Promise) =
        SBDImageOperations.imageRefDeserialize(params.toJSON(), GalleroSDKPluginResultDelegate(promise))

    /**
     * Every image-ref method forwards to SBDImageOperations, the same object that serves the
     * rotate, resize, crop and read calls above.
     */
    @ReactMethod
    fun imageRefSerialize(params: ReadableMap, promise: Promise) =
        SBDImageOperations.imageRefSerialize(params.toJSON(), GalleroSDKPluginResultDelegate(promise))

    @ReactMethod
    fun imageRefFromImageFileUri(params: ReadableMap, promise: Promise) =
        SBDImageOperations.imageRefFromImageFileUri(params.toJSON(), GalleroSDKPluginResultDelegate(promise))

    @ReactMethod
    fun imageRefFromEncodedBuffer(params: ReadableMap, promise: Promise) =
        SBDImageOperations.imageRefFromEncodedBuffer(params.toJSON(), GalleroSDKPluginResultDelegate(promise))

    @ReactMethod
    fun imageRefHibernate(params: ReadableMap, promise: Promise) =
        SBDImageOperations.imageRefHibernate(params.toJSON(), GalleroSDKPluginResultDelegate(promise))

    @ReactMethod
    fun imageRefClear(params: ReadableMap, promise: Promise) =
        SBDImageOperations.imageRefClear(params.toJSON(), GalleroSDKPluginResultDelegate(promise))

    @ReactMethod
    fun imageRefInfo(params: ReadableMap, promise: Promise) =
        SBDImageOperations.imageRefInfo(params.toJSON(), GalleroSDKPluginResultDelegate(promise))

    @ReactMethod
    fun imageRefSaveImage(params: ReadableMap, promise: Promise) =
        SBDImageOperations.imageRefSaveImage(params.toJSON(), GalleroSDKPluginResultDelegate(promise))

    @ReactMethod
    fun imageRefEncodeImage(params: ReadableMap, promise: Promise) =
        SBDImageOperations.imageRefEncodeImage(params.toJSON(), GalleroSDKPluginResultDelegate(promise))

    /**
     * Takes params for the ref to release; imageRefReleaseAll below takes none.
     */
    @ReactMethod
    fun imageRefRelease(params: ReadableMap, promise: Promise) =
        SBDImageOperations.imageRefRelease(params.toJSON(), GalleroSDKPluginResultDelegate(promise))

    // Snapshot
    @ReactMethod
    fun makeSnapshot(promise: Promise) =
        SBDImageOperations.makeSnapshot(GalleroSDKPluginResultDelegate(promise))

    /**
     * Listed under the Snapshot heading, but it calls releaseAllImageRefs; the JavaScript name and
     * the operation name differ.
     */
    @ReactMethod
    fun imageRefReleaseAll(promise: Promise) =
        SBDImageOperations.releaseAllImageRefs(GalleroSDKPluginResultDelegate(promise))

    // Ready-to-use screens
    @ReactMethod
    fun startCheckScanner(params: ReadableMap, promise: Promise) =
        startRtuUi(SBDRtuUiCheckScanner(params.toJSON(), GalleroSDKPluginResultDelegate(promise)), promise)

    /**
     * Each ready-to-use method builds its launcher around a delegate for the promise, then also
     * passes the same promise to startRtuUi. startRtuUi uses it directly only to reject when there
     * is no current Activity.
     */
    @ReactMethod
    fun startCreditCardScanner(params: ReadableMap, promise: Promise) =
        startRtuUi(SBDRtuUiCreditCardScanner(params.toJSON(), GalleroSDKPluginResultDelegate(promise)), promise)

    /**
     * The parameter is named configuration here and in startDocumentScanner, but it is converted
     * and handed to the launcher the same way as params.
     */
    @ReactMethod
    fun startCroppingScreen(configuration: ReadableMap, promise: Promise) =
        startRtuUi(SBDRtuUiCroppingScreen(configuration.toJSON(), GalleroSDKPluginResultDelegate(promise)), promise)

    @ReactMethod
    fun startDocumentScanner(configuration: ReadableMap, promise: Promise) =
        startRtuUi(SBDRtuUiDocumentScanner(configuration.toJSON(), GalleroSDKPluginResultDelegate(promise)), promise)

    /**
     * Same launcher pattern with SBDRtuUiDDE; its result comes back through the shared
     * activity-result path in startRtuUi.
     */
    @ReactMethod
    fun startDocumentDataExtractor(params: ReadableMap, promise: Promise) =
        startRtuUi(SBDRtuUiDDE(params.toJSON(), GalleroSDKPluginResultDelegate(promise)), promise)

    /**
     * Starts the launcher's screen from the current Activity; the screen's result comes back
     * through React Native's activity event listener, which is removed once the launcher took it.
     */
    private fun startRtuUi(launcher: SBRtuUiBase<*, *>, promise: Promise) {
        // Returning here happens before any listener is added or the launcher is started. In that
        // case the promise is settled once, directly, and the screen never opens.
        val activity = reactApplicationContext.currentActivity ?: return promise.reject("", "No current Activity to start the screen from.")
        // The listener is registered before launch so that a result arriving as soon as the screen
        // closes still finds it. Each call adds its own listener, so with two screens started,
        // both listeners receive every activity result and each one checks it through its own
        // launcher.
        reactApplicationContext.addActivityEventListener(object : BaseActivityEventListener() {
            // This activity parameter is the one reporting the result and shadows the outer val
            // used for launching.
            override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
                // The listener stays registered while launcher.onActivityResult returns false. It
                // removes itself from inside the callback the first time that call returns true,
                // so a launcher takes at most one result through this listener.
                if (launcher.onActivityResult(requestCode, resultCode, data)) reactApplicationContext.removeActivityEventListener(this)
            }
        })
        // Launching comes last, after the listener is in place. The promise is settled later by
        // the launcher's delegate, not by this method.
        launcher.launch(activity)
    }
}
