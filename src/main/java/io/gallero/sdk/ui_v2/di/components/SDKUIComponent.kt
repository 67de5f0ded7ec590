/*
 * Declares the SDKUISingleton-scoped Dagger component for the UI layer, built on SdkComponent as a
 * component dependency. Its provision methods re-expose storage, document processing, analytics
 * and scanner-factory types to consumers of this component. The view-model modules in this package
 * take several of these same types as provider parameters, such as Context, the scanner factories,
 * DocumentStorage and DocumentApi.
 */
package io.gallero.sdk.ui_v2.di.components

import android.app.Application
import android.content.Context

import dagger.Component

import io.gallero.sap.SapManager
import io.gallero.sdk.analytics.IGalleroAnalyticsTracker
import io.gallero.sdk.barcode.IBarcodeScannerFactory
import io.gallero.sdk.blob.BlobManager
import io.gallero.sdk.check.ICheckScannerFactory
import io.gallero.sdk.creditcard.ICreditCardScannerFactory
import io.gallero.sdk.di.SdkComponent
import io.gallero.sdk.docprocessing.DocumentApi
import io.gallero.sdk.docprocessing.DocumentRepository
import io.gallero.sdk.documentdata.IDocumentDataExtractorFactory
import io.gallero.sdk.documentqualityanalyzer.IDocumentQualityAnalyzerFactory
import io.gallero.sdk.documentscanner.IDocumentScannerFactory
import io.gallero.sdk.mc.IMcScannerFactory
import io.gallero.sdk.mrz.IMrzScannerFactory
import io.gallero.sdk.persistence.BarcodeFileStorage
import io.gallero.sdk.persistence.cleanup.Cleaner
import io.gallero.sdk.persistence.document.DocumentStorage
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import io.gallero.sdk.persistence.fileio.ImageFileIOProcessor
import io.gallero.sdk.persistence.page.PageFileStorage
import io.gallero.sdk.persistence.page.PageStorageSettings
import io.gallero.sdk.textpattern.ITextPatternScannerFactory
import io.gallero.sdk.ui_v2.common.di.SDKUISingleton
import io.gallero.sdk.vin.IVinScannerFactory

/**
 * Because SdkComponent is listed as a dependency, the generated builder requires an SdkComponent
 * instance, and that instance's provision methods can supply the types requested below.
 */
@[SDKUISingleton Component(dependencies = [SdkComponent::class])]
internal interface SDKUIComponent {

    // SDK dependencies
    fun provideApplication(): Application
    /**
     * Application and Context are exposed separately, and the modules here ask for Context so they
     * can query PackageManager and construct SoundControllerImpl and ShakeAutoSnappingPredicate.
     */
    fun provideContext(): Context
    fun fileIOProcessor(): FileIOProcessor
    fun imageFileIOProcessor(): ImageFileIOProcessor
    fun provideCleaner(): Cleaner

    fun pageStorageSettings(): PageStorageSettings
    fun pageFileStorage(): PageFileStorage
    fun documentStorage(): DocumentStorage
    fun barcodeFileStorage(): BarcodeFileStorage

    fun blobManager(): BlobManager
    fun sapManager(): SapManager

    fun documentApi(): DocumentApi
    fun documentRepository(): DocumentRepository
    fun analyticsTracker(): IGalleroAnalyticsTracker

    // SDK factories
    fun barcodeScannerFactory(): IBarcodeScannerFactory
    /**
     * The view-model modules call create() on these factories each time they build a view model,
     * so the scanner a view model holds comes from the factory returned here.
     */
    fun checkScannerFactory(): ICheckScannerFactory
    fun creditCardScannerFactory(): ICreditCardScannerFactory
    fun documentDataExtractorFactory(): IDocumentDataExtractorFactory
    fun documentQualityAnalyzerFactory(): IDocumentQualityAnalyzerFactory
    fun documentScannerFactory(): IDocumentScannerFactory
    fun mcScannerFactory(): IMcScannerFactory
    fun mrzScannerFactory(): IMrzScannerFactory
    fun textPatternScannerFactory(): ITextPatternScannerFactory
    fun vinScannerFactory(): IVinScannerFactory
}
