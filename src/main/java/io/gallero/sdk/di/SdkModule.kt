/*
 * Provides the application and the objects built straight from GalleroSDK.Configuration. It works
 * out the blobs directory anew on each use and shares one analytics manager across every module
 * instance.
 */
package io.gallero.sdk.di

import android.app.Application
import android.content.Context
import dagger.Module
import dagger.Provides
import io.gallero.sap.SapManager
import io.gallero.sdk.analytics.AnalyticsManager
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.blob.BlobFactory
import io.gallero.sdk.blob.BlobManager
import io.gallero.sdk.documentscanner.DocumentScannerFactory
import io.gallero.sdk.documentscanner.IDocumentScannerFactory
import io.gallero.sdk.security.SapSingleton
import java.io.File
import javax.inject.Singleton

/**
 * The application and what GalleroSDK.Configuration sets: blobs live in "blobs" under the SDK files
 * directory (the application's files directory unless one is configured).
 */
@Module
internal class SdkModule(
    private val application: Application,
    private val configuration: GalleroSDK.Configuration
) {
    /**
     * A getter, so the File is built again on each use; with no sdkFilesDirectory set, it is
     * filesDir/blobs.
     */
    private val blobsDirectory: File
        get() = File(configuration.sdkFilesDirectory ?: application.filesDir, "blobs")

    @Provides
    fun provideApplication(): Application = application

    @Provides
    fun provideContext(): Context = application

    /**
     * Not scoped: which instance comes back is up to SapSingleton.getInstance().
     */
    @Provides
    fun provideSapManager(): SapManager = SapSingleton.getInstance()

    @Provides
    @Singleton
    fun provideBlobManager(): BlobManager = BlobManager(blobsDirectory)

    /**
     * The OCR blobs directory is null when ocrBlobsDirPath is unset; the SDK blobs directory is
     * passed either way.
     */
    @Provides
    @Singleton
    fun provideBlobFactory(): BlobFactory =
        BlobFactory(configuration.ocrBlobsDirPath?.let { File(it) }, blobsDirectory)

    @Provides
    fun provideDocumentScannerFactory(): IDocumentScannerFactory =
        DocumentScannerFactory(configuration.documentScannerConfiguration)

    /** One analytics manager across initializes: the wrapper's subscriber stays on it. */
    @Provides
    @Singleton
    fun provideAnalyticsManager(): AnalyticsManager = analyticsManager

    private companion object {
        /**
         * Created when the SdkModule class is initialized and kept from then on, so building a new
         * module keeps the same manager.
         */
        val analyticsManager = AnalyticsManager()
    }
}
