/*
 * Supplies a Dagger graph with the cropping screen's inputs and builds its view model. The caller
 * passes the four constructor values in, and scoped provider methods expose them again. That is
 * how the host view model and the cropping configuration reach the parameters of
 * provideCroppingViewModel, while its remaining parameters come from bindings elsewhere in the
 * graph. The built view model goes into a multibound map keyed by CroppingViewModel::class.
 */
package io.gallero.sdk.ui_v2.di.modules

import android.os.Bundle

import androidx.lifecycle.ViewModel

import dagger.Module
import dagger.Provides
import dagger.multibindings.IntoMap

import io.gallero.sdk.di.AssetDependencyStandaloneChecker
import io.gallero.sdk.di.docEnhancerCheckerImpl
import io.gallero.sdk.documentqualityanalyzer.IDocumentQualityAnalyzerFactory
import io.gallero.sdk.documentscanner.IDocumentScannerFactory
import io.gallero.sdk.ui_v2.common.coroutines.IDispatchersProvider
import io.gallero.sdk.ui_v2.common.di.PerComposable
import io.gallero.sdk.ui_v2.common.di.ViewModelKey
import io.gallero.sdk.ui_v2.document.configuration.CroppingConfiguration
import io.gallero.sdk.ui_v2.document.configuration.DocumentNativeConfiguration
import io.gallero.sdk.ui_v2.document.screen.CroppingHostViewModel
import io.gallero.sdk.ui_v2.document.screen.crop.CroppingViewModel

@Module
class CroppingModule(
    private val arguments: Bundle,
    private val baseViewModel: CroppingHostViewModel,
    private val configuration: CroppingConfiguration,
    private val nativeConfiguration: DocumentNativeConfiguration,
) {

    @Provides
    @PerComposable
    internal fun provideArgumentsBundle(): Bundle {
        return arguments
    }

    @Provides
    @PerComposable
    internal fun provideConfiguration(): CroppingConfiguration {
        return configuration
    }

    @Provides
    @PerComposable
    internal fun provideNativeConfiguration(): DocumentNativeConfiguration {
        return nativeConfiguration
    }

    @Provides
    @PerComposable
    internal fun provideBaseViewModel(): CroppingHostViewModel {
        return baseViewModel
    }

    /**
     * This method is not scoped, so Dagger runs it each time the map entry is requested. Each run
     * makes new scanner and analyzer wrappers through the factories and sets the document enhancer
     * checker again.
     */
    @Provides
    @IntoMap
    @ViewModelKey(CroppingViewModel::class)
    fun provideCroppingViewModel(
        // From module
        baseViewModel: CroppingHostViewModel,
        configuration: CroppingConfiguration,
        // Globals
        documentScannerFactory: IDocumentScannerFactory,
        documentQualityAnalyzerFactory: IDocumentQualityAnalyzerFactory,
        dispatchersProvider: IDispatchersProvider,
    ): ViewModel {
        // Set document enhancer checker
        AssetDependencyStandaloneChecker.setDocEnhancerChecker(docEnhancerCheckerImpl)

        // The global checker has been set by this point. The factory create() calls run only after
        // it, while the CroppingViewModel arguments below are evaluated.
        val croppingConfiguration = configuration.cropping

        val buttonAppearance = configuration.appearance.bottomBarBackgroundColor

        val topBarColor = configuration.appearance.topBarBackgroundColor

        // The view model gets a new Bundle holding only pageIdArg, set to configuration.pageUuid,
        // and not the module's arguments bundle. The host view model is passed in as the scan
        // session, and bottomBarBackgroundColor reaches bottomBarBackground by way of
        // buttonAppearance.
        return CroppingViewModel(
            config = croppingConfiguration,
            scanSession = baseViewModel,
            documentScannerWrapper = documentScannerFactory.create(),
            documentAnalysisMode = configuration.documentAnalysisMode,
            documentQualityAnalyzerWrapper = documentQualityAnalyzerFactory.create(),
            bottomBarBackground = buttonAppearance,
            topBarBackground = topBarColor,
            // Globals
            ioDispatcher = dispatchersProvider.io,
            backgroundDispatcher = dispatchersProvider.background,
            arguments = Bundle().apply { putString("pageIdArg", configuration.pageUuid) },
        )
    }
}
