/*
 * A Dagger module that takes four values from its creator: the argument Bundle, the host view
 * model, the scanning flow configuration and the native configuration. It exposes them as
 * per-composable bindings and uses them to build each document screen's view model into a
 * ViewModel map keyed by class. Every screen factory reads its own part of DocumentScanningFlow,
 * such as screen config, appearance colours or output settings. Each also receives the same host
 * view model as its camera or scan session, so all screens in one scope work on one shared session
 * object. The camera and cropping factories both register the doc enhancer checker on
 * AssetDependencyStandaloneChecker before constructing their view models.
 */
package io.gallero.sdk.ui_v2.di.modules

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle

import androidx.lifecycle.ViewModel

import dagger.Module
import dagger.Provides
import dagger.multibindings.IntoMap

import io.gallero.sdk.analytics.IGalleroAnalyticsTracker
import io.gallero.sdk.di.AssetDependencyStandaloneChecker
import io.gallero.sdk.di.docEnhancerCheckerImpl
import io.gallero.sdk.document.DocumentScannerFrameHandler
import io.gallero.sdk.documentqualityanalyzer.IDocumentQualityAnalyzerFactory
import io.gallero.sdk.documentscanner.IDocumentScannerFactory
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import io.gallero.sdk.ui_v2.common.coroutines.IDispatchersProvider
import io.gallero.sdk.ui_v2.common.di.PerComposable
import io.gallero.sdk.ui_v2.common.di.ViewModelKey
import io.gallero.sdk.ui_v2.document.configuration.DocumentNativeConfiguration
import io.gallero.sdk.ui_v2.document.configuration.DocumentScanningFlow
import io.gallero.sdk.ui_v2.document.screen.DocumentScannerHostViewModel
import io.gallero.sdk.ui_v2.document.screen.acknowledgement.AcknowledgementViewModel
import io.gallero.sdk.ui_v2.document.screen.camera.CheckDewarperAssetsUseCase
import io.gallero.sdk.ui_v2.document.screen.camera.DocumentCameraViewModel
import io.gallero.sdk.ui_v2.document.screen.crop.CroppingViewModel
import io.gallero.sdk.ui_v2.document.screen.reorder.ReorderViewModel
import io.gallero.sdk.ui_v2.document.screen.review.ReviewViewModel
import io.gallero.sdk.util.snap.SoundControllerImpl

/**
 * The constructor values are kept for the module's lifetime and handed out unchanged by the scoped
 * providers. As a result, the same Bundle and host view model reach every screen view model built
 * here.
 */
@Module
internal class DocumentModule(
    private val arguments: Bundle,
    private val baseViewModel: DocumentScannerHostViewModel,
    private val configuration: DocumentScanningFlow,
    private val nativeConfiguration: DocumentNativeConfiguration
) {

    /**
     * Exposing the Bundle as a binding lets the acknowledgement, cropping and review factories
     * take it as an injected parameter instead of reading the field directly.
     */
    @Provides
    @PerComposable
    internal fun provideArgumentsBundle(): Bundle = arguments

    @Provides
    @PerComposable
    internal fun provideDocumentScanningFlow(): DocumentScanningFlow = configuration

    @Provides
    @PerComposable
    internal fun provideNativeConfiguration(): DocumentNativeConfiguration = nativeConfiguration

    /**
     * This one host instance is passed as cameraSession or scanSession to all five screen view
     * models below, which is how the screens see the same scan state.
     */
    @Provides
    @PerComposable
    internal fun provideBaseDocumentViewModel(): DocumentScannerHostViewModel = baseViewModel

    /**
     * The method is unscoped, so Dagger runs this body each time the map entry for
     * DocumentCameraViewModel's class is requested, creating a new scanner wrapper and quality
     * analyzer each time.
     */
    @Provides
    @IntoMap
    @ViewModelKey(DocumentCameraViewModel::class)
    fun provideDocumentScanningCameraViewModel(
        baseViewModel: DocumentScannerHostViewModel,
        configuration: DocumentScanningFlow,
        documentScannerFactory: IDocumentScannerFactory,
        documentQualityAnalyzerFactory: IDocumentQualityAnalyzerFactory,
        dispatchersProvider: IDispatchersProvider,
        analyticsTracker: IGalleroAnalyticsTracker,
        context: Context,
    ): ViewModel {
        // The wrapper is passed to the view model as is, even when getOrNull() yields no scanner.
        // Only the frame handler below depends on a scanner actually being present.
        val documentScanner = documentScannerFactory.create()

        // The parameters are read once so that the view model and CheckDewarperAssetsUseCase are
        // given the same straightening parameters object.
        val straighteningParams = configuration.outputSettings.straighteningParameters
        // This sets a checker on a static holder before the view model is built. The cropping
        // factory makes the same call, so the checker is set whichever of the two screens is
        // created first.
        AssetDependencyStandaloneChecker.setDocEnhancerChecker(docEnhancerCheckerImpl)
        // Flash availability comes from the device's FEATURE_CAMERA_FLASH system feature at
        // construction time. The quality analyzer is built with the camera screen's own analyzer
        // configuration.
        return DocumentCameraViewModel(
            config = configuration.screens.camera,
            appearance = configuration.appearance,
            keepScreenOn = configuration.keepScreenOn,
            defaultFilter = configuration.outputSettings.defaultFilter,
            acknowledgmentMode = configuration.screens.camera.acknowledgement.acknowledgementMode,
            docStraighteningParams = straighteningParams,
            checkDewarperAssetsUseCase = CheckDewarperAssetsUseCase(straighteningParams),
            contentResolver = context.contentResolver,
            cameraSession = baseViewModel,
            // No frame handler when the scanner could not be created
            frameHandler = documentScanner.getOrNull()?.let { scanner ->
                DocumentScannerFrameHandler(documentScanner = scanner)
            },
            documentScannerWrapper = documentScanner,
            documentQualityAnalyzerWrapper = documentQualityAnalyzerFactory.create(
                configuration.screens.camera.documentQualityAnalyzerConfiguration
            ),
            flashAvailable = context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH),
            ioDispatcher = dispatchersProvider.io,
            backgroundDispatcher = dispatchersProvider.background,
            soundController = SoundControllerImpl(context),
            analyticsTracker = analyticsTracker,
        )
    }

    /**
     * Acknowledgement reuses the camera screen's acknowledgement settings and only the background
     * dispatcher. It also gets the argument Bundle and the analytics tracker.
     */
    @Provides
    @IntoMap
    @ViewModelKey(AcknowledgementViewModel::class)
    fun provideAcknowledgementViewModel(
        baseViewModel: DocumentScannerHostViewModel,
        configuration: DocumentScanningFlow,
        dispatchersProvider: IDispatchersProvider,
        analyticsTracker: IGalleroAnalyticsTracker,
        arguments: Bundle,
    ): ViewModel {
        return AcknowledgementViewModel(
            analyticsTracker = analyticsTracker,
            config = configuration.screens.camera.acknowledgement,
            bottomBarBackground = configuration.appearance.bottomBarBackgroundColor,
            topBarBackground = configuration.appearance.topBarBackgroundColor,
            scanSession = baseViewModel,
            dispatcher = dispatchersProvider.background,
            arguments = arguments,
        )
    }

    /**
     * Reorder is the only screen in this module whose view model receives neither the argument
     * Bundle nor the analytics tracker.
     */
    @Provides
    @IntoMap
    @ViewModelKey(ReorderViewModel::class)
    fun provideReorderViewModel(
        baseViewModel: DocumentScannerHostViewModel,
        configuration: DocumentScanningFlow,
        dispatchersProvider: IDispatchersProvider,
    ): ViewModel {
        return ReorderViewModel(
            config = configuration.screens.reorderPages,
            bottomBarBackground = configuration.appearance.bottomBarBackgroundColor,
            topBarBackground = configuration.appearance.topBarBackgroundColor,
            cameraSession = baseViewModel,
            backgroundDispatcher = dispatchersProvider.background,
        )
    }

    @Provides
    @IntoMap
    @ViewModelKey(CroppingViewModel::class)
    fun provideCroppingViewModel(
        baseViewModel: DocumentScannerHostViewModel,
        configuration: DocumentScanningFlow,
        documentScannerFactory: IDocumentScannerFactory,
        documentQualityAnalyzerFactory: IDocumentQualityAnalyzerFactory,
        dispatchersProvider: IDispatchersProvider,
        arguments: Bundle,
    ): ViewModel {
        // The registration is repeated here so the checker is set even if the camera factory has
        // never run in this scope.
        AssetDependencyStandaloneChecker.setDocEnhancerChecker(docEnhancerCheckerImpl)
        // Unlike the camera factory, the scanner wrapper goes in without a frame handler, and the
        // quality analyzer is created with no configuration argument. The document analysis mode
        // comes from the output settings.
        return CroppingViewModel(
            config = configuration.screens.cropping,
            scanSession = baseViewModel,
            documentScannerWrapper = documentScannerFactory.create(),
            documentAnalysisMode = configuration.outputSettings.documentAnalysisMode,
            documentQualityAnalyzerWrapper = documentQualityAnalyzerFactory.create(),
            bottomBarBackground = configuration.appearance.bottomBarBackgroundColor,
            topBarBackground = configuration.appearance.topBarBackgroundColor,
            ioDispatcher = dispatchersProvider.io,
            backgroundDispatcher = dispatchersProvider.background,
            arguments = arguments
        )
    }

    @Provides
    @IntoMap
    @ViewModelKey(ReviewViewModel::class)
    fun provideReviewViewModel(
        baseViewModel: DocumentScannerHostViewModel,
        configuration: DocumentScanningFlow,
        dispatchersProvider: IDispatchersProvider,
        fileIOProcessor: FileIOProcessor,
        arguments: Bundle
    ): ViewModel {
        // A pagesScanLimit of 0 makes the review screen get Int.MAX_VALUE, and a limit of 12 gives
        // 12. Any other value, including a negative one, is passed through unchanged.
        return ReviewViewModel(
            config = configuration.screens.review,
            // A limit of 0 means no limit
            pagesLimit = if (configuration.outputSettings.pagesScanLimit == 0) Int.MAX_VALUE else configuration.outputSettings.pagesScanLimit,
            scanSession = baseViewModel,
            bottomBarBackground = configuration.appearance.bottomBarBackgroundColor,
            topBarBackground = configuration.appearance.topBarBackgroundColor,
            backgroundDispatcher = dispatchersProvider.background,
            fileIOProcessor = fileIOProcessor,
            arguments = arguments,
        )
    }
}
