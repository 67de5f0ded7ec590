/*
 * Members that read galleroSDK throw UninitializedPropertyAccessException until it is set, and
 * getLicenseInfoOrReject turns that case into a delegate failure. Getters built on getOrThrow
 * throw when creation fails, so each must be called where the operation's catch reports the error.
 * Members built on GalleroSDK.sdkComponent or GalleroSdkDocumentEnhancer don't read galleroSDK.
 */
package io.gallero.sdk_wrapper.document

import io.gallero.common.Result
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.analytics.AnalyticsManager
import io.gallero.sdk.barcode.BarcodeDocumentParser
import io.gallero.sdk.barcode.BarcodeScanner
import io.gallero.sdk.docprocessing.DocumentApi
import io.gallero.sdk.check.CheckScanner
import io.gallero.sdk.creditcard.CreditCardScanner
import io.gallero.sdk.documentdata.DocumentDataExtractor
import io.gallero.sdk.documentqualityanalyzer.DocumentQualityAnalyzer
import io.gallero.sdk.documentscanner.DocumentEnhancer
import io.gallero.sdk.documentscanner.DocumentScanner
import io.gallero.sdk.documentscanner.GalleroSdkDocumentEnhancer
import io.gallero.sdk.licensing.LicenseInfo
import io.gallero.sdk.pdf.PdfImagesExtractor
import io.gallero.sdk.persistence.page.legacy.PageFileStorage
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate

/**
 * The SDK objects the document wrapper works with, made from the SDK once it is initialized.
 * Each scanner is made new for its operation, so concurrent operations don't share one.
 */
object SBDWrapper {

    lateinit var galleroSDK: GalleroSDK
        /**
         * Only code in this module can assign it.
         */
        internal set

    /**
     * The licence as the SDK sees it, or null after rejecting [delegate] when the SDK is not
     * initialized yet.
     */
    fun getLicenseInfoOrReject(delegate: SBResultDelegate?): LicenseInfo? {
        // isInitialized checks the lateinit field without reading it, since reading it unset would
        // throw.
        if (!::galleroSDK.isInitialized) {
            delegate?.let {
                SBResultDelegate.sendFailureOnMainThread(it, Result.IllegalStateError("The SDK is not initialized. Call initialize first."))
            }
            return null
        }
        return galleroSDK.licenseInfo
    }

    val documentApi: DocumentApi
        get() = galleroSDK.documentApi

    val legacyPageFileStorage: PageFileStorage
        get() = galleroSDK.legacyPageFileStorage

    /**
     * Though a property, each read creates a new scanner; keep the value rather than reading it
     * twice.
     */
    val documentScanner: DocumentScanner
        get() = galleroSDK.createDocumentScanner().getOrThrow()

    /**
     * The enhancer comes from its own class's factory and does not read galleroSDK.
     */
    val documentEnhancer: DocumentEnhancer
        get() = GalleroSdkDocumentEnhancer.create().getOrThrow()

    val documentQualityAnalyzer: DocumentQualityAnalyzer
        get() = GalleroSDK.sdkComponent.documentQualityAnalyzerFactory().create().getOrThrow()

    fun getBarcodeScanner(): BarcodeScanner = GalleroSDK.sdkComponent.barcodeScannerFactory().create().getOrThrow()

    fun getBarcodeDocumentParser(): BarcodeDocumentParser =
        GalleroSDK.sdkComponent.barcodeDocumentParserFactory().create().getOrThrow()

    fun getCheckScanner(): CheckScanner = GalleroSDK.sdkComponent.checkScannerFactory().create().getOrThrow()

    fun getCreditCardScanner(): CreditCardScanner = GalleroSDK.sdkComponent.creditCardScannerFactory().create().getOrThrow()

    val docDataExtractor: DocumentDataExtractor
        get() = GalleroSDK.sdkComponent.documentDataExtractorFactory().create().getOrThrow()

    fun getAnalyticsManager(): AnalyticsManager = GalleroSDK.sdkComponent.analyticsManager()

    /**
     * These extractors and generators come from the instance, so they need galleroSDK to be set.
     */
    fun getPdfImagesExtractor(): PdfImagesExtractor = galleroSDK.createPdfImagesExtractor()

    fun getPdfPagesExtractor() = galleroSDK.createPdfPagesExtractor()

    fun getTiffGenerator() = galleroSDK.createTiffGenerator()

    fun getPdfGenerator() = galleroSDK.createPdfGenerator()
}
