/*
 * Shows a text-pattern scanner screen in Compose and wires its results back to the caller. It
 * builds an SDK UI dependency graph from the application context, and a camera graph on top of it
 * that fills an injector with the view model factory. It then gets the view model from the current
 * ViewModelStoreOwner. Two effects collect the view model's submit and close flows and pass them
 * to the caller's callbacks. The injector must be filled before injectViewModel reads its factory.
 */
package io.gallero.sdk.ui_v2.textpattern

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel

import io.gallero.common.Result
import io.gallero.sdk.SdkComponentProvider
import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelInjector
import io.gallero.sdk.ui_v2.di.components.DaggerSDKUIComponent
import io.gallero.sdk.ui_v2.di.components.DaggerTextPatternCameraComponent
import io.gallero.sdk.ui_v2.di.modules.TextPatternModule
import io.gallero.sdk.ui_v2.textpattern.configuration.TextPatternScannerScreenConfiguration
import io.gallero.sdk.ui_v2.textpattern.configuration.TextPatternScannerUiResult
import io.gallero.sdk.ui_v2.textpattern.screen.BaseTextPatternViewModel
import io.gallero.sdk.ui_v2.textpattern.screen.TextPatternScannerViewInternal

import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

@Composable
fun TextPatternScannerView(
    modifier: Modifier = Modifier,
    configuration: TextPatternScannerScreenConfiguration,
    enableBackNavigation: Boolean = true,
    onTextPatternScanned: (TextPatternScannerUiResult) -> Unit = {},
    onTextPatternScannerClosed: (Result.Failure) -> Unit = {},
) {
    val context = LocalContext.current

    // remember has no keys, so this graph and the camera graph below are built once. A later
    // change to configuration is ignored while the composable stays in composition.
    val component = remember {
        DaggerSDKUIComponent.builder()
            .sdkComponent(SdkComponentProvider(context.applicationContext).sdkComponent)
            .build()
    }

    val screenInjector = remember { ViewModelInjector() }

    // Building the camera component fills screenInjector with the view model factory
    val textPatternComponent = remember {
        DaggerTextPatternCameraComponent.builder()
            .sDKUIComponent(component)
            .textPatternModule(TextPatternModule(configuration))
            .build().apply {
                inject(screenInjector)
            }
    }
    // This must run after textPatternComponent is built, or the injector's factory would not be
    // set yet.
    val viewModel = injectViewModel(screenInjector)

    // The Unit key starts collection once. launchIn(this) ties the collection to the effect scope,
    // so it is cancelled when the view leaves composition.
    LaunchedEffect(Unit) {
        // Each scan result is copied field by field into the public UI result type.
        viewModel.submitAction.onEach { mixResult ->
            onTextPatternScanned(
                TextPatternScannerUiResult(
                    rawText = mixResult.rawText,
                    wordBoxes = mixResult.wordBoxes,
                    symbolBoxes = mixResult.symbolBoxes,
                    confidence = mixResult.confidence
                )
            )
        }.launchIn(this)
    }

    LaunchedEffect(Unit) {
        viewModel.closeAction.onEach { error ->
            onTextPatternScannerClosed(error)
        }.launchIn(this)
    }

    TextPatternScannerViewInternal(
        modifier = modifier,
        enableBackNavigation = enableBackNavigation,
        onTextPatternScannerClosed = onTextPatternScannerClosed,
        viewModel = viewModel,
    )
}

@Composable
private fun injectViewModel(injector: ViewModelInjector): BaseTextPatternViewModel {
    val factory = injector.factory
    // This fails fast when the view is hosted outside any ViewModelStoreOwner.
    val viewModelStoreOwner =
        LocalViewModelStoreOwner.current ?: throw IllegalStateException("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner")

    val extras = if (viewModelStoreOwner is HasDefaultViewModelProviderFactory) {
        viewModelStoreOwner.defaultViewModelCreationExtras
    } else {
        CreationExtras.Empty
    }
    // With a null key, the view model is keyed by its class. An existing instance in the owner is
    // returned, and the factory is used only when none exists.
    return viewModel<BaseTextPatternViewModel>(
        viewModelStoreOwner = viewModelStoreOwner,
        key = null,
        factory = factory,
        extras = extras,
    )
}
