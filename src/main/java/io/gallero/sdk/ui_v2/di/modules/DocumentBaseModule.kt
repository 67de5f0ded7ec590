/*
 * Builds the document scanner host view model for a Dagger graph. The scanning flow and native
 * configuration are passed in when the module is constructed and exposed through scoped providers.
 * This lets the view model provider take them as parameters, next to the storage, file IO, API,
 * repository and dispatcher bindings from the rest of the graph. The result is added to a
 * multibound map under DocumentScannerHostViewModel::class.
 */
package io.gallero.sdk.ui_v2.di.modules

import androidx.lifecycle.ViewModel

import dagger.Module
import dagger.Provides
import dagger.multibindings.IntoMap

import io.gallero.sdk.docprocessing.DocumentApi
import io.gallero.sdk.docprocessing.DocumentRepository
import io.gallero.sdk.persistence.document.DocumentStorage
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import io.gallero.sdk.persistence.page.PageFileStorage
import io.gallero.sdk.ui_v2.common.coroutines.IDispatchersProvider
import io.gallero.sdk.ui_v2.common.di.PerComposable
import io.gallero.sdk.ui_v2.common.di.ViewModelKey
import io.gallero.sdk.ui_v2.document.configuration.DocumentNativeConfiguration
import io.gallero.sdk.ui_v2.document.configuration.DocumentScanningFlow
import io.gallero.sdk.ui_v2.document.screen.DocumentScannerHostViewModel

@Module
internal class DocumentBaseModule(
    private val configuration: DocumentScanningFlow,
    private val nativeConfiguration: DocumentNativeConfiguration,
) {

    @Provides
    @PerComposable
    internal fun provideDocumentScanningFlow(): DocumentScanningFlow {
        return configuration
    }

    @Provides
    @PerComposable
    internal fun provideNativeConfiguration(): DocumentNativeConfiguration {
        return nativeConfiguration
    }

    /**
     * This method is unscoped, so each request for this map entry builds a new host view model
     * from the same two configuration objects.
     */
    @Provides
    @IntoMap
    @ViewModelKey(DocumentScannerHostViewModel::class)
    fun provideDocumentScanningBaseViewModel(
        // From module
        configuration: DocumentScanningFlow,
        nativeConfiguration: DocumentNativeConfiguration,
        // Globals
        dispatchersProvider: IDispatchersProvider,
        documentStorage: DocumentStorage,
        pageFileStorage: PageFileStorage,
        fileIOProcessor: FileIOProcessor,
        documentApi: DocumentApi,
        documentRepository: DocumentRepository,
    ): ViewModel {
        // Unlike the cropping view model, this one gets the main dispatcher as well as the io and
        // background ones.
        return DocumentScannerHostViewModel(
            configuration = configuration,
            nativeConfiguration = nativeConfiguration,
            documentStorage = documentStorage,
            pageFileStorage = pageFileStorage,
            fileIOProcessor = fileIOProcessor,
            documentApi = documentApi,
            documentRepository = documentRepository,
            // Globals
            ioDispatcher = dispatchersProvider.io,
            backgroundDispatcher = dispatchersProvider.background,
            mainDispatcher = dispatchersProvider.main,
        )
    }
}
