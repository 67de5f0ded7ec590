/*
 * Dagger module that builds the storage layer once per component: document storage, legacy and
 * draft page storages, the page file storages that combine a storage processor, a storage and a
 * file I/O processor, and the shared file I/O processor itself. Each storage uses a custom variant
 * rooted at customSdkFilesPath when that path is given, and an internal variant otherwise.
 * Encryption and page settings come from companion state. The setters must fill that state before
 * the graph first resolves these types, because each @Singleton binding is built once and then
 * cached.
 */
package io.gallero.sdk.di

import android.app.Application
import android.preference.PreferenceManager

import dagger.Module
import dagger.Provides

import io.gallero.sdk.docprocessing.DefaultDocumentApi
import io.gallero.sdk.docprocessing.DocumentApi
import io.gallero.sdk.docprocessing.DocumentRepository
import io.gallero.sdk.exceptions.crypto.EncryptionInitException
import io.gallero.sdk.persistence.FileStorageSettings
import io.gallero.sdk.persistence.document.CustomDocumentStorage
import io.gallero.sdk.persistence.document.DocumentStorage
import io.gallero.sdk.persistence.document.InternalDocumentStorage
import io.gallero.sdk.persistence.fileio.DefaultFileIOProcessor
import io.gallero.sdk.persistence.fileio.EncryptedFileIOProcessor
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import io.gallero.sdk.persistence.fileio.ImageFileIOProcessor
import io.gallero.sdk.persistence.page.DocumentPageStorage
import io.gallero.sdk.persistence.page.DocumentPageStorageImpl
import io.gallero.sdk.persistence.page.DocumentPageStorageProcessor
import io.gallero.sdk.persistence.page.PageStorageSettings
import io.gallero.sdk.persistence.page.legacy.CustomPageStorage
import io.gallero.sdk.persistence.page.legacy.InternalPageStorage
import io.gallero.sdk.persistence.page.legacy.LegacyPageStorage
import io.gallero.sdk.persistence.page.legacy.PageFileStorage
import io.gallero.sdk.persistence.page.legacy.PageStorageProcessor
import io.gallero.sdk.persistence.page.legacy.draft.CustomDraftPageStorage
import io.gallero.sdk.persistence.page.legacy.draft.DraftPageFileStorage
import io.gallero.sdk.persistence.page.legacy.draft.DraftPageStorage
import io.gallero.sdk.persistence.page.legacy.draft.DraftPageStorageProcessor
import io.gallero.sdk.persistence.page.legacy.draft.InternalDraftPageStorage

import javax.inject.Singleton

import kotlin.jvm.JvmStatic

@Module
internal class SdkStorageModule(
    private val application: Application,
    val customSdkFilesPath: String?
) {

    @Provides
    @Singleton
    fun provideDocumentPageStorage(pageStorageSettings: PageStorageSettings, documentStorage: DocumentStorage): DocumentPageStorage {
        return DocumentPageStorageImpl(pageStorageSettings, documentStorage)
    }

    @Provides
    @Singleton
    fun provideDocumentStorage(): DocumentStorage {
        PreferenceManager.getDefaultSharedPreferences(application)
        // A non-null path selects CustomDocumentStorage under that path. A null path falls through
        // the elvis to InternalDocumentStorage. The draft and legacy page storages below follow
        // the same rule, so every storage makes the same choice.
        return customSdkFilesPath?.let {
            CustomDocumentStorage(application, customSdkFilesPath)
        } ?: InternalDocumentStorage(application)
    }

    @Provides
    @Singleton
    fun provideDraftPageFileStorage(draftPageStorageProcessor: DraftPageStorageProcessor, draftPageStorage: DraftPageStorage, fileIOProcessor: FileIOProcessor): DraftPageFileStorage {
        return DraftPageFileStorage(draftPageStorageProcessor, draftPageStorage, fileIOProcessor)
    }

    @Provides
    @Singleton
    fun provideDraftPageStorage(pageStorageSettings: PageStorageSettings): DraftPageStorage {
        return customSdkFilesPath?.let {
            CustomDraftPageStorage(application, pageStorageSettings, customSdkFilesPath)
        } ?: InternalDraftPageStorage(application, pageStorageSettings)

    }

    @Provides
    @Singleton
    fun provideFileIOProcessor(): FileIOProcessor {
        // The companion settings are read when this binding is resolved. With encryption on, a
        // custom processor from the settings wins, and EncryptedFileIOProcessor is built only when
        // none was supplied. With encryption off, any custom processor is ignored and
        // DefaultFileIOProcessor is used. The default settings disable encryption.
        return if (fileStorageSettings.encryptionEnabled) {
            // encryption is enabled
            fileStorageSettings.customFileIOProcessor
                ?: run {
                    // NoClassDefFoundError here means the encrypted processor's class is not on
                    // the runtime classpath. It is rethrown as EncryptionInitException, so the
                    // failure surfaces as an SDK error rather than a linkage error.
                    try {
                        // trying to instantiate the default encrypted file storage
                        EncryptedFileIOProcessor(application)
                    } catch (e: NoClassDefFoundError) {
                        // the crypto persistence dependency is missing
                        throw EncryptionInitException(
                            "Could not initialize an encrypted image storage! Please, check that you added dependency on io.gallero:bundle[barcode]-sdk-crypto-persistence:VERSION"
                        )
                    }
                }
        } else {
            DefaultFileIOProcessor(application)
        }
    }

    @Provides
    @Singleton
    fun provideLegacyPageFileStorage(pageStorageProcessor: PageStorageProcessor, pageStorage: LegacyPageStorage, fileIOProcessor: FileIOProcessor): PageFileStorage {
        // The draft, legacy and document page file storages all receive the same singleton
        // FileIOProcessor, so all of them share one encryption choice.
        return PageFileStorage(pageStorageProcessor, pageStorage, fileIOProcessor)
    }

    @Provides
    @Singleton
    fun provideLegacyPageStorage(pageStorageSettings: PageStorageSettings): LegacyPageStorage {
        return customSdkFilesPath?.let {
            CustomPageStorage(application, pageStorageSettings, customSdkFilesPath)
        } ?: InternalPageStorage(application, pageStorageSettings)
    }

    @Provides
    @Singleton
    fun providePageFileStorage(pageStorageProcessor: DocumentPageStorageProcessor, pageStorage: DocumentPageStorage, fileIOProcessor: FileIOProcessor): io.gallero.sdk.persistence.page.PageFileStorage {
        // The class is fully qualified because the simple name PageFileStorage is imported for the
        // legacy class. This one pairs the document-based page storage with its processor.
        return io.gallero.sdk.persistence.page.PageFileStorage(pageStorageProcessor, pageStorage, fileIOProcessor)
    }

    @Provides
    @Singleton
    fun providePageStorageSettings(): PageStorageSettings {
        // If setPageStorageSettings was never called, builder defaults are used. Either way the
        // result is cached and handed to every page storage.
        return pageStorageSettings ?: PageStorageSettings.Builder().build()
    }

    @Provides
    @Singleton
    fun provideDocumentPageStorageProcessor(pageStorage: DocumentPageStorage, pageStorageSettings: PageStorageSettings, imageFileIOProcessor: ImageFileIOProcessor): DocumentPageStorageProcessor {
        return DocumentPageStorageProcessor(pageStorage, pageStorageSettings, imageFileIOProcessor)
    }

    @Provides
    @Singleton
    fun provideLegacyPageStorageProcessor(pageStorage: LegacyPageStorage, pageStorageSettings: PageStorageSettings, imageFileIOProcessor: ImageFileIOProcessor): PageStorageProcessor {
        return PageStorageProcessor(pageStorage, pageStorageSettings, imageFileIOProcessor)
    }

    @Provides
    @Singleton
    fun provideDraftPageStorageProcessor(pageStorage: DraftPageStorage, pageStorageSettings: PageStorageSettings, imageFileIOProcessor: ImageFileIOProcessor): DraftPageStorageProcessor {
        return DraftPageStorageProcessor(pageStorage, pageStorageSettings, imageFileIOProcessor)
    }

    @Provides
    @Singleton
    fun provideDocumentRepository(): DocumentRepository {
        return DocumentRepository(io.gallero.sdk.docprocessing.DocumentStorage())
    }

    @Provides
    @Singleton
    fun provideDocumentApi(documentStorage: DocumentStorage, pageFileStorage: io.gallero.sdk.persistence.page.PageFileStorage, fileIOProcessor: FileIOProcessor, documentRepository: DocumentRepository): DocumentApi {
        return DefaultDocumentApi(documentStorage, pageFileStorage, fileIOProcessor, documentRepository)
    }

    @Provides
    @Singleton
    fun provideImageFileIOProcessor(fileIOProcessor: FileIOProcessor): ImageFileIOProcessor {
        // FileIOProcessor is assignable to ImageFileIOProcessor, so this exposes the same
        // singleton under the image type instead of building a second processor.
        return fileIOProcessor
    }

    companion object {
        /**
         * These are process-wide values shared by every module instance. The setters replace them
         * but leave already-provided instances unchanged.
         */
        private var fileStorageSettings = FileStorageSettings.Builder().useFileEncryption(false).build()
        private var pageStorageSettings: PageStorageSettings? = null

        @JvmStatic
        fun setFileStorageSettings(fileStorageSettings: FileStorageSettings) {
            this.fileStorageSettings = fileStorageSettings
        }

        @JvmStatic
        fun setPageStorageSettings(pageStorageSettings: PageStorageSettings) {
            this.pageStorageSettings = pageStorageSettings
        }
    }
}
