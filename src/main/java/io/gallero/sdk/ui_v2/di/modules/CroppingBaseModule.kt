/*
 * Provides the cropping configuration and the document native configuration, and contributes a
 * CroppingHostViewModel to the class-keyed view-model map. It wires that view model to document
 * and page storage, file IO, document processing and the io, background and main dispatchers.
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
import io.gallero.sdk.ui_v2.document.configuration.CroppingConfiguration
import io.gallero.sdk.ui_v2.document.configuration.DocumentNativeConfiguration
import io.gallero.sdk.ui_v2.document.screen.CroppingHostViewModel

@Module
internal class CroppingBaseModule(
    private val configuration: CroppingConfiguration,
    private val nativeConfiguration: DocumentNativeConfiguration,
) {
    /**
     * Scoped per composable, and fed into the configuration parameter of
     * provideCroppingBaseViewModel.
     */
    @PerComposable
    @Provides
    internal fun provideCroppingConfiguration(): CroppingConfiguration = configuration

    @PerComposable
    @Provides
    internal fun provideNativeConfiguration(): DocumentNativeConfiguration = nativeConfiguration

    /**
     * Arguments are passed by position, so their order must match the CroppingHostViewModel
     * constructor. The io, background and main dispatchers sit next to each other. If they share a
     * type, swapping them would still compile but would run work on the wrong dispatcher.
     */
    @IntoMap
    @Provides
    @ViewModelKey(CroppingHostViewModel::class)
    fun provideCroppingBaseViewModel(
        configuration: CroppingConfiguration,
        dispatchersProvider: IDispatchersProvider,
        documentStorage: DocumentStorage,
        documentApi: DocumentApi,
        documentRepository: DocumentRepository,
        pageFileStorage: PageFileStorage,
        fileIOProcessor: FileIOProcessor,
    ): ViewModel = CroppingHostViewModel(
        configuration,
        documentStorage,
        pageFileStorage,
        fileIOProcessor,
        documentApi,
        documentRepository,
        dispatchersProvider.io,
        dispatchersProvider.background,
        dispatchersProvider.main,
    )
}
