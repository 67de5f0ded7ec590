package io.gallero.sdk.ui_v2.creditcard

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import io.gallero.common.Result
import io.gallero.sdk.SdkComponentProvider
import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelInjector
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardScannerScreenConfiguration
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardScannerUiResult
import io.gallero.sdk.ui_v2.creditcard.configuration.LocalCreditCardNativeConfiguration
import io.gallero.sdk.ui_v2.creditcard.screen.BaseCreditCardViewModel
import io.gallero.sdk.ui_v2.creditcard.screen.CreditCardScannerViewInternal
import io.gallero.sdk.ui_v2.di.components.DaggerCreditCardCameraComponent
import io.gallero.sdk.ui_v2.di.components.DaggerSDKUIComponent
import io.gallero.sdk.ui_v2.di.modules.CreditCardModule
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

@Composable
fun CreditCardScannerView(
    modifier: Modifier = Modifier,
    configuration: CreditCardScannerScreenConfiguration,
    enableBackNavigation: Boolean = true,
    onCreditCardScanned: (result: CreditCardScannerUiResult) -> Unit = { },
    onCreditCardScannerClosed: (error: Result.Failure) -> Unit = {},
) {
    val context = LocalContext.current

    // remember keeps the SDK UI component across recompositions, and it is built from the
    // application context.
    val sdkUiComponent = remember {
        DaggerSDKUIComponent.builder()
            .sdkComponent(SdkComponentProvider(context.applicationContext).sdkComponent).build()
    }
    val viewModelInjector = remember { ViewModelInjector() }

    // The native configuration is read here because composition locals can only be read in
    // composable scope, and only its first-composition value reaches the module.
    val currentNativeConfiguration = LocalCreditCardNativeConfiguration.current

    // Builds the camera component once and fills the injector with its view model factory
    val daggerCreditCardCameraComponent = remember {
        DaggerCreditCardCameraComponent.builder()
            .sDKUIComponent(sdkUiComponent)
            .creditCardModule(
                CreditCardModule(
                    configuration = configuration,
                    nativeConfiguration = currentNativeConfiguration
                )
            )
            .build().also { it.inject(viewModelInjector) }
    }

    // viewModel scopes the instance to the current ViewModelStoreOwner, so the factory only runs
    // when no instance exists yet.
    val vm: BaseCreditCardViewModel = injectViewModel(viewModelInjector)

    // Keyed on Unit, so each collector starts once and is cancelled when the view leaves
    // composition.
    LaunchedEffect(Unit) {
        vm.submitAction
            .onEach {
                // Each scan emission is repackaged, with scanningStatus becoming
                // recognitionStatus.
                onCreditCardScanned.invoke(
                    CreditCardScannerUiResult(
                        recognitionStatus = it.scanningStatus,
                        creditCard = it.creditCard
                    )
                )
            }
            .launchIn(this)
    }

    // Close events reach the callback here, and the same callback is also handed to the internal
    // view.
    LaunchedEffect(Unit) {
        vm.closeAction
            .onEach { onCreditCardScannerClosed.invoke(it) }
            .launchIn(this)
    }

    CreditCardScannerViewInternal(
        modifier = modifier,
        enableBackNavigation = enableBackNavigation,
        viewModel = vm,
        onCreditCardScannerClosed = onCreditCardScannerClosed
    )
}

@Composable
private fun injectViewModel(injector: ViewModelInjector): BaseCreditCardViewModel {
    return viewModel<BaseCreditCardViewModel>(factory = injector.factory)
}
