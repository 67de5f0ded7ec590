/*
 * Shows a check-scanning screen in Compose and wires it to the caller's callbacks. It builds a
 * dependency graph from the SDK component and the given configurations, and injects a
 * ViewModelInjector while building it. It then gets a view model through the injector's factory.
 * Each submit or close event from the view model goes to the matching callback, and the UI is
 * drawn by the internal scanner view.
 */
package io.gallero.sdk.ui_v2.check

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
import io.gallero.sdk.ui_v2.check.configuration.CheckScannerScreenConfiguration
import io.gallero.sdk.ui_v2.check.configuration.CheckScannerUiResult
import io.gallero.sdk.ui_v2.check.configuration.LocalCheckNativeConfiguration
import io.gallero.sdk.ui_v2.check.screen.BaseCheckScannerViewModel
import io.gallero.sdk.ui_v2.check.screen.CheckScannerViewInternal
import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelInjector
import io.gallero.sdk.ui_v2.di.components.DaggerCheckCameraComponent
import io.gallero.sdk.ui_v2.di.components.DaggerSDKUIComponent
import io.gallero.sdk.ui_v2.di.modules.CheckModule
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

@Composable
fun CheckScannerView(
    modifier: Modifier = Modifier,
    configuration: CheckScannerScreenConfiguration,
    enableBackNavigation: Boolean = true,
    onCheckScanned: (CheckScannerUiResult) -> Unit = {},
    onCheckScannerClosed: (Result.Failure) -> Unit = {},
) {
    val context = LocalContext.current
    // The remember block has no keys, so the component is built once per composition. It uses the
    // application context, not the composition's own context.
    val component = remember {
        DaggerSDKUIComponent.builder()
            .sdkComponent(SdkComponentProvider(context.applicationContext).sdkComponent)
            .build()
    }
    val screenInjector = remember { ViewModelInjector() }
    val nativeConfiguration = LocalCheckNativeConfiguration.current
    // The graph is built on first composition only, so later changes to configuration or
    // nativeConfiguration are not picked up. Building it injects screenInjector before
    // injectViewModel reads that injector's factory.
    val checkCameraComponent = remember {
        DaggerCheckCameraComponent.builder()
            .sDKUIComponent(component)
            .checkModule(CheckModule(configuration, nativeConfiguration))
            .build()
            .also {
                it.inject(screenInjector)
            }
    }
    val viewModel: BaseCheckScannerViewModel = injectViewModel(screenInjector)

    // Collection runs in the effect's scope, so it starts once and is cancelled when the view
    // leaves composition.
    LaunchedEffect(Unit) {
        viewModel.submitAction.onEach {
            // Each submit event's status, cropped image and check are copied into a
            // CheckScannerUiResult.
            onCheckScanned(
                CheckScannerUiResult(
                    it.status,
                    it.croppedImage,
                    it.check,
                )
            )
        }.launchIn(this)
    }

    LaunchedEffect(Unit) {
        viewModel.closeAction.onEach {
            onCheckScannerClosed.invoke(it)
        }.launchIn(this)
    }

    // The internal view gets onCheckScannerClosed directly, so that callback can fire from here as
    // well as from closeAction.
    CheckScannerViewInternal(
        modifier = modifier,
        enableBackNavigation = enableBackNavigation,
        onCheckScannerClosed = onCheckScannerClosed,
        viewModel = viewModel,
    )

}

/**
 * The view model is stored in the current ViewModelStoreOwner, and a null key gives one instance
 * per owner. checkNotNull throws IllegalStateException when no owner is provided.
 */
@Composable
private fun injectViewModel(injector: ViewModelInjector): BaseCheckScannerViewModel {
    val viewModelStoreOwner = checkNotNull(LocalViewModelStoreOwner.current) {
        "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
    }
    return viewModel(
        modelClass = BaseCheckScannerViewModel::class,
        viewModelStoreOwner = viewModelStoreOwner,
        key = null,
        factory = injector.factory,
        extras = if (viewModelStoreOwner is HasDefaultViewModelProviderFactory) {
            viewModelStoreOwner.defaultViewModelCreationExtras
        } else {
            CreationExtras.Empty
        }
    )
}
