/*
 * Exposes the SDK's object graph, built from SdkModule and SdkStorageModule, as provision methods
 * that other SDK code calls to get its collaborators. A binding marked @Singleton in a module
 * gives one instance for the life of a component. An unscoped binding runs its provider on every
 * call, so what comes back depends on that provider.
 */
package io.gallero.sdk.di

import android.app.Application
import android.content.Context
import dagger.Component
import io.gallero.sap.SapManager
import io.gallero.sdk.analytics.AnalyticsManager
import io.gallero.sdk.analytics.IGalleroAnalyticsTracker
import io.gallero.sdk.barcode.IBarcodeDocumentParserFactory
import io.gallero.sdk.barcode.IBarcodeScannerFactory
import io.gallero.sdk.blob.BlobFactory
import io.gallero.sdk.blob.BlobManager
import io.gallero.sdk.check.ICheckScannerFactory
import io.gallero.sdk.creditcard.ICreditCardScannerFactory
import io.gallero.sdk.documentdata.IDocumentDataExtractorFactory
import io.gallero.sdk.docprocessing.DocumentApi
import io.gallero.sdk.docprocessing.DocumentRepository
import io.gallero.sdk.documentscanner.IDocumentScannerFactory
import io.gallero.sdk.persistence.BarcodeFileStorage
import io.gallero.sdk.persistence.cleanup.Cleaner
import io.gallero.sdk.persistence.document.DocumentStorage
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import io.gallero.sdk.persistence.fileio.ImageFileIOProcessor
import io.gallero.sdk.persistence.page.PageFileStorage
import io.gallero.sdk.persistence.page.PageStorageSettings
import io.gallero.sdk.documentqualityanalyzer.IDocumentQualityAnalyzerFactory
import io.gallero.sdk.mc.IMcScannerFactory
import io.gallero.sdk.mrz.IMrzScannerFactory
import io.gallero.sdk.textpattern.ITextPatternScannerFactory
import io.gallero.sdk.vin.IVinScannerFactory
import javax.inject.Singleton

/**
 * The SDK's Dagger component. Its implementation, DaggerSdkComponent, is written by hand in the
 * form dagger-compiler gives: a provision added here is added there too.
 */
@Singleton
@Component(modules = [SdkModule::class, SdkStorageModule::class])
internal interface SdkComponent {
    /**
     * Same object as provideContext: SdkModule hands over the one application for both types.
     */
    fun provideApplication(): Application
    fun provideContext(): Context
    /**
     * Unscoped here: each call asks SapSingleton.getInstance() anew.
     */
    fun sapManager(): SapManager
    /**
     * Scoped: one BlobManager per component, rooted at the same blobs directory that BlobFactory
     * gets.
     */
    fun blobManager(): BlobManager
    fun blobFactory(): BlobFactory
    fun fileIOProcessor(): FileIOProcessor
    fun imageFileIOProcessor(): ImageFileIOProcessor
    fun provideCleaner(): Cleaner
    fun pageStorageSettings(): PageStorageSettings
    fun pageFileStorage(): PageFileStorage
    /**
     * A second PageFileStorage type with the same simple name, so it is written with its full
     * package to tell it from the one above.
     */
    fun legacyPageFileStorage(): io.gallero.sdk.persistence.page.legacy.PageFileStorage
    fun documentStorage(): DocumentStorage
    fun barcodeFileStorage(): BarcodeFileStorage
    fun documentApi(): DocumentApi
    fun documentRepository(): DocumentRepository
    /**
     * Unscoped: every call builds a new DocumentScannerFactory from the configured document
     * scanner settings.
     */
    fun documentScannerFactory(): IDocumentScannerFactory
    /**
     * One manager is shared even between components, since SdkModule returns an instance held in
     * its companion object.
     */
    fun analyticsManager(): AnalyticsManager
    fun analyticsTracker(): IGalleroAnalyticsTracker
    fun barcodeScannerFactory(): IBarcodeScannerFactory
    fun barcodeDocumentParserFactory(): IBarcodeDocumentParserFactory
    fun checkScannerFactory(): ICheckScannerFactory
    fun creditCardScannerFactory(): ICreditCardScannerFactory
    fun documentDataExtractorFactory(): IDocumentDataExtractorFactory
    fun documentQualityAnalyzerFactory(): IDocumentQualityAnalyzerFactory
    fun mcScannerFactory(): IMcScannerFactory
    fun mrzScannerFactory(): IMrzScannerFactory
    fun textPatternScannerFactory(): ITextPatternScannerFactory
    fun vinScannerFactory(): IVinScannerFactory
}
