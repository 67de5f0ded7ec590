/*
 * Creates the document data extractor view model for a Dagger graph. The screen and native
 * configurations given to the constructor are exposed again through scoped providers and fed back
 * into provideDataExtractorViewModel. That method also takes the extractor factory, the
 * dispatchers and an Android Context from elsewhere in the graph. The result goes into a
 * multibound map keyed by BaseDocumentDataExtractorViewModel::class, so a lookup by that class
 * yields a DocumentDataExtractorViewModel.
 */
package io.gallero.sdk.ui_v2.di.modules

import android.content.Context
import android.content.pm.PackageManager

import androidx.lifecycle.ViewModel

import dagger.Module
import dagger.Provides
import dagger.multibindings.IntoMap

import io.gallero.sdk.documentdata.IDocumentDataExtractorFactory
import io.gallero.sdk.ui_v2.common.coroutines.IDispatchersProvider
import io.gallero.sdk.ui_v2.common.di.PerComposable
import io.gallero.sdk.ui_v2.common.di.ViewModelKey
import io.gallero.sdk.ui_v2.documentdata.configuration.DocumentDataExtractorNativeConfiguration
import io.gallero.sdk.ui_v2.documentdata.configuration.DocumentDataExtractorScreenConfiguration
import io.gallero.sdk.ui_v2.documentdata.screen.BaseDocumentDataExtractorViewModel
import io.gallero.sdk.ui_v2.documentdata.screen.DocumentDataExtractorViewModel
import io.gallero.sdk.util.snap.SoundControllerImpl

@Module
class DocumentDataModule(
    private val configuration: DocumentDataExtractorScreenConfiguration,
    private val nativeConfiguration: DocumentDataExtractorNativeConfiguration
) {

    @Provides
    @PerComposable
    internal fun provideExtractorConfiguration(): DocumentDataExtractorScreenConfiguration {
        return configuration
    }

    @Provides
    @PerComposable
    internal fun provideNativeConfiguration(): DocumentDataExtractorNativeConfiguration {
        return nativeConfiguration
    }


    @Provides
    @IntoMap
    @ViewModelKey(BaseDocumentDataExtractorViewModel::class)
    fun provideDataExtractorViewModel(
        configuration: DocumentDataExtractorScreenConfiguration,
        nativeConfiguration: DocumentDataExtractorNativeConfiguration,
        // Globals
        dataExtractorFactory: IDocumentDataExtractorFactory,
        dispatchersProvider: IDispatchersProvider,
        context: Context
    ): ViewModel {
        // Each provision creates a new extractor and a new SoundControllerImpl on the given
        // context. It also reads flash support from the package manager once, at construction:
        // hasFlash is true only if the device reports FEATURE_CAMERA_FLASH.
        return DocumentDataExtractorViewModel(
            configuration = configuration,
            nativeConfiguration = nativeConfiguration,
            dataExtractor = dataExtractorFactory.create(),
            backgroundDispatcher = dispatchersProvider.background,
            hasFlash = context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH),
            soundController = SoundControllerImpl(context)
        )
    }
}
