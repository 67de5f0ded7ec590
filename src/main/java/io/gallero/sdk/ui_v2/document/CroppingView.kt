/*
 * Builds the cropping screen by wiring two Dagger graphs on top of an SDK UI component and handing
 * the result to CroppingHostView. A base component fills a view model injector and an image
 * fetcher factory injector. The host view model is then created from that injector's factory, so
 * the base injection has to run before the factory is read. Child screens get their view model
 * factories through a DaggerViewModelInjector exposed as a composition local. Each factory call
 * builds a cropping component bound to the host view model. The two callbacks are wrapped so
 * callers receive the configuration's document and page UUIDs.
 */
package io.gallero.sdk.ui_v2.document

import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import io.gallero.common.Result
import io.gallero.sdk.SdkComponentProvider
import io.gallero.sdk.ui_v2.common.components.LocalGalleroZoomElementScope
import io.gallero.sdk.ui_v2.common.components.GalleroZoomScope
import io.gallero.sdk.ui_v2.common.utils.LocalImageFetcherFactory
import io.gallero.sdk.ui_v2.common.utils.GalleroImageFetcherFactoryInjector
import io.gallero.sdk.ui_v2.common.viewmodel.DaggerViewModelInjector
import io.gallero.sdk.ui_v2.common.viewmodel.LocalViewModelInjector
import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelInjector
import io.gallero.sdk.ui_v2.di.components.DaggerCroppingBaseComponent
import io.gallero.sdk.ui_v2.di.components.DaggerCroppingComponent
import io.gallero.sdk.ui_v2.di.components.DaggerSDKUIComponent
import io.gallero.sdk.ui_v2.di.modules.CroppingBaseModule
import io.gallero.sdk.ui_v2.di.modules.CroppingModule
import io.gallero.sdk.ui_v2.document.configuration.CroppingConfiguration
import io.gallero.sdk.ui_v2.document.configuration.LocalDocumentNativeConfiguration
import io.gallero.sdk.ui_v2.document.screen.CroppingHostView
import io.gallero.sdk.ui_v2.document.screen.CroppingHostViewModel

/**
 * Cropping Module
 * Shows the cropping screen for the page given by the configuration and reports
 * the document and page UUIDs back through the callbacks.
 */
@Composable
fun CroppingView(
    modifier: Modifier = Modifier,
    configuration: CroppingConfiguration,
    onSucceeded: (documentUuid: String, pageUuid: String) -> Unit = { _, _ -> },

    onCroppingClosed: (
        documentUuid: String, pageUuid: String, reason: Result.Failure
    ) -> Unit = { _, _, _ -> }
) {
    val context = LocalContext.current

    // Remembered without keys, so the SDK UI component is built once per composition from the
    // application context and shared by both Dagger graphs below.
    val sdkUI = remember {
        DaggerSDKUIComponent.builder()
            .sdkComponent(SdkComponentProvider(context.applicationContext).sdkComponent)
            .build()
    }

    val parentModelInjector = remember { ViewModelInjector() }
    val galleroImageFetcherFactoryInjector = remember { GalleroImageFetcherFactoryInjector() }

    val documentNativeConfiguration = LocalDocumentNativeConfiguration.current

    // The built component is discarded, and the block runs only for its injections. Because
    // remember has no keys, a later change to configuration does not rebuild this graph.
    remember {

        DaggerCroppingBaseComponent.builder()
            .sDKUIComponent(sdkUI)
            .croppingBaseModule(CroppingBaseModule(configuration, documentNativeConfiguration))
            .build()
            .apply {
                inject(parentModelInjector)
                inject(galleroImageFetcherFactoryInjector)
            }
    }

    val parentModelFactory: ViewModelProvider.Factory = parentModelInjector.factory

    // The store owner is the current context cast directly, so a context that is not a
    // ViewModelStoreOwner throws ClassCastException. The host view model lives as long as that
    // owner, not this composable.
    val parentViewModel = viewModel<CroppingHostViewModel>(
        viewModelStoreOwner = LocalContext.current as ViewModelStoreOwner,
        factory = parentModelFactory
    )

    val daggerViewModelInjector = remember {

        object : DaggerViewModelInjector() {

            override fun getFactory(
                arguments: Bundle
            ): ViewModelProvider.Factory {

                // Each call builds a fresh cropping component from the caller's arguments bundle
                // plus the shared host view model, so every requested factory gets its own
                // arguments.
                val injector = ViewModelInjector()

                DaggerCroppingComponent.builder()
                    .sDKUIComponent(sdkUI)
                    .croppingModule(
                        CroppingModule(arguments, parentViewModel, configuration, documentNativeConfiguration)
                    ).build()
                    .inject(injector)

                return injector.factory
            }
        }
    }

    CompositionLocalProvider(
        LocalImageFetcherFactory provides galleroImageFetcherFactoryInjector.imageFetcherFactory,
        LocalGalleroZoomElementScope provides GalleroZoomScope(),
        LocalViewModelInjector provides daggerViewModelInjector,
    ) {

        CroppingHostView(
            modifier = modifier,
            hostViewModel = parentViewModel,
            onCroppingClosed = remember(onCroppingClosed, configuration) {
                { reason ->
                    onCroppingClosed(configuration.documentUuid, configuration.pageUuid, reason)
                }
            },
            onSucceeded = remember(onSucceeded, configuration) {
                {
                    onSucceeded(configuration.documentUuid, configuration.pageUuid)
                }
            }
        )
    }
}
