/*
 * Shows the barcode screen for one configuration. It builds an SDK UI component, then a camera
 * component that injects a ViewModelInjector, whose factory creates the view model for the
 * configuration's use case. Two effects pass that view model's result and close flows to the
 * caller's callbacks, while BarcodeScannerViewInternal draws the screen from the same view model.
 */
package io.gallero.sdk.ui_v2.barcode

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
import io.gallero.sdk.ui_v2.barcode.common.BarcodeScannerViewInternal
import io.gallero.sdk.ui_v2.barcode.common.BaseBarcodeViewModel
import io.gallero.sdk.ui_v2.barcode.common.FindAndPickUseCaseViewModel
import io.gallero.sdk.ui_v2.barcode.common.MultipleScanningUseCaseViewModel
import io.gallero.sdk.ui_v2.barcode.common.SingleScanningUseCaseViewModel
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerUiResult
import io.gallero.sdk.ui_v2.barcode.configuration.FindAndPickScanningMode
import io.gallero.sdk.ui_v2.barcode.configuration.LocalBarcodeNativeConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.MultipleScanningMode
import io.gallero.sdk.ui_v2.barcode.configuration.SingleScanningMode
import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelInjector
import io.gallero.sdk.ui_v2.di.components.DaggerBarcodeCameraComponent
import io.gallero.sdk.ui_v2.di.components.DaggerSDKUIComponent
import io.gallero.sdk.ui_v2.di.modules.BarcodeModule
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

@Composable
fun BarcodeScannerView(
    modifier: Modifier = Modifier,
    configuration: BarcodeScannerScreenConfiguration,
    enableBackNavigation: Boolean = true,
    onBarcodeScanned: (BarcodeScannerUiResult) -> Unit = {},
    onBarcodeScannerClosed: (Result.Failure) -> Unit = {},
) {
    val context = LocalContext.current
    // Built once for the life of this composition; taking the application context keeps the graph
    // from holding the activity.
    val component = remember {
        DaggerSDKUIComponent.builder()
            .sdkComponent(SdkComponentProvider(context.applicationContext).sdkComponent)
            .build()
    }
    // Stays empty until the camera component below injects it; injectViewModel reads its factory,
    // so that block must stay above the view model request.
    val screenInjector = remember { ViewModelInjector() }
    val nativeConfiguration = LocalBarcodeNativeConfiguration.current
    // Remembered without keys, so the configuration of the first composition is used.
    remember {
        // The built component itself is discarded; remember only makes the build and the injection
        // into screenInjector run once.
        DaggerBarcodeCameraComponent.builder()
            .sDKUIComponent(component)
            .barcodeModule(BarcodeModule(configuration, nativeConfiguration))
            .build()
            .also { it.inject(screenInjector) }
    }
    val viewModel: BaseBarcodeViewModel = injectViewModel(screenInjector, configuration)

    LaunchedEffect(Unit) {
        // LaunchedEffect(Unit) never restarts, so this keeps the callback captured at the first
        // composition; collection stops when the view leaves composition.
        viewModel.resultFlow.onEach { onBarcodeScanned(it) }.launchIn(this)
    }

    LaunchedEffect(Unit) {
        // The same capture rule applies; onBarcodeScannerClosed is also handed to the internal
        // view, so a close can reach the caller by either path.
        viewModel.closeAction.onEach { onBarcodeScannerClosed(it) }.launchIn(this)
    }

    BarcodeScannerViewInternal(
        modifier = modifier,
        enableBackNavigation = enableBackNavigation,
        onBarcodeScannerClosed = onBarcodeScannerClosed,
        viewModel = viewModel,
    )
}

/** The view model of the configuration's use case, scoped to the current ViewModelStoreOwner. */
@Composable
private fun injectViewModel(injector: ViewModelInjector, configuration: BarcodeScannerScreenConfiguration): BaseBarcodeViewModel {
    // Throws IllegalStateException with this message when composed without an owner.
    val viewModelStoreOwner = checkNotNull(LocalViewModelStoreOwner.current) {
        "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
    }
    // With a null key there is one view model per class and owner, so recompositions reuse it; for
    // example, a SingleScanningMode use case yields SingleScanningUseCaseViewModel. The when has
    // no else branch, so a new use case type needs a branch here.
    return viewModel(
        modelClass = when (configuration.useCase) {
            is SingleScanningMode -> SingleScanningUseCaseViewModel::class
            is MultipleScanningMode -> MultipleScanningUseCaseViewModel::class
            is FindAndPickScanningMode -> FindAndPickUseCaseViewModel::class
        },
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
