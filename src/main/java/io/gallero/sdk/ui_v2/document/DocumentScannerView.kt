/*
 * Hosts the document scanning flow in Compose. It builds a dependency graph once from the
 * application's SDK component, the given scanning configuration and the native configuration read
 * from a composition local. That graph fills injectors that supply the view model factory and the
 * image fetcher factory. The host view model built from that factory is handed to the caller as
 * the force-close callback and passed into every per-screen graph, so all screens share its state.
 * The injectors reach the screens through composition locals.
 */
package io.gallero.sdk.ui_v2.document

import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import io.gallero.common.Result
import io.gallero.sdk.SdkComponentProvider
import io.gallero.sdk.ui_v2.common.activity.IForceCloseCallback
import io.gallero.sdk.ui_v2.common.components.LocalGalleroZoomElementScope
import io.gallero.sdk.ui_v2.common.components.GalleroZoomScope
import io.gallero.sdk.ui_v2.common.utils.LocalImageFetcherFactory
import io.gallero.sdk.ui_v2.common.utils.GalleroImageFetcherFactoryInjector
import io.gallero.sdk.ui_v2.common.viewmodel.DaggerViewModelInjector
import io.gallero.sdk.ui_v2.common.viewmodel.LocalViewModelInjector
import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelInjector
import io.gallero.sdk.ui_v2.di.components.DaggerDocumentBaseComponent
import io.gallero.sdk.ui_v2.di.components.DaggerDocumentCameraComponent
import io.gallero.sdk.ui_v2.di.components.DaggerSDKUIComponent
import io.gallero.sdk.ui_v2.di.modules.DocumentBaseModule
import io.gallero.sdk.ui_v2.di.modules.DocumentModule
import io.gallero.sdk.ui_v2.document.configuration.DocumentScanningFlow
import io.gallero.sdk.ui_v2.document.configuration.LocalDocumentNativeConfiguration
import io.gallero.sdk.ui_v2.document.screen.DocumentScannerHostView
import io.gallero.sdk.ui_v2.document.screen.DocumentScannerHostViewModel

@Composable
fun DocumentScannerView(
    modifier: Modifier = Modifier,
    configuration: DocumentScanningFlow,
    onDocumentSubmitted: (String) -> Unit = {},
    onDocumentScannerClosed: (Result.Failure) -> Unit = {},
    onCloseInterfaceRegistered: (IForceCloseCallback) -> Unit = {}
) {
    val context = LocalContext.current
    // Built once and kept across recompositions, because remember has no keys.
    val sdkUiComponent = remember {
        DaggerSDKUIComponent.builder()
            .sdkComponent(SdkComponentProvider(context.applicationContext).sdkComponent)
            .build()
    }
    val viewModelInjector = remember { ViewModelInjector() }
    val imageFetcherInjector = remember { GalleroImageFetcherFactoryInjector() }
    val nativeConfiguration = LocalDocumentNativeConfiguration.current
    // Has no remember keys, so a different configuration or native configuration passed on a later
    // recomposition does not reach this graph. Both injections run inside the remembered block, so
    // the factory is filled before the view model is requested below.
    val documentBaseComponent = remember {
        DaggerDocumentBaseComponent.builder()
            .sDKUIComponent(sdkUiComponent)
            .documentBaseModule(DocumentBaseModule(configuration, nativeConfiguration))
            .build().apply {
                inject(viewModelInjector)
                inject(imageFetcherInjector)
            }
    }
    // The factory is used only when the current view model store owner has no instance yet. Later
    // recompositions get the same instance back.
    val baseViewModel: DocumentScannerHostViewModel =
        viewModel(factory = viewModelInjector.factory)

    // Keyed on Unit, so the callback is registered once each time this composable enters the
    // composition.
    LaunchedEffect(Unit, block = {
        onCloseInterfaceRegistered(baseViewModel)
    })

    // Builds per-screen view model factories that share the host view model.
    val savedStateViewModelInjector = remember {
        object : DaggerViewModelInjector() {
            /**
             * Each call builds a fresh camera component and injector around the given arguments
             * bundle. The screen's factory therefore reflects its own arguments while reusing the
             * shared SDK component.
             */
            override fun getFactory(arguments: Bundle): ViewModelProvider.Factory {
                val localViewModelInjector = ViewModelInjector()
                DaggerDocumentCameraComponent.builder()
                    .sDKUIComponent(sdkUiComponent)
                    .documentModule(
                        DocumentModule(
                            arguments = arguments,
                            baseViewModel = baseViewModel,
                            configuration = configuration,
                            nativeConfiguration = nativeConfiguration
                        )
                    )
                    .build().inject(localViewModelInjector)

                // Valid only after the inject call above has populated the injector.
                return localViewModelInjector.factory
            }
        }
    }

    // Descendants read these locals to fetch images, share zoom state and obtain per-screen
    // factories.
    CompositionLocalProvider(
        LocalImageFetcherFactory provides imageFetcherInjector.imageFetcherFactory,
        LocalGalleroZoomElementScope provides GalleroZoomScope(),
        LocalViewModelInjector provides savedStateViewModelInjector,
    ) {
        // The provider lambda always returns the instance created above.
        DocumentScannerHostView(
            modifier = modifier,
            onDocumentSubmitted = onDocumentSubmitted,
            onDocumentScannerClosed = onDocumentScannerClosed,
            hostViewModelProvider = { baseViewModel }
        )
    }
}
