/*
 * Builds the VIN scanner screen as a composable. It chains Dagger components from the app-level
 * SDK component through a UI component to a VIN camera component that carries the configuration.
 * That component fills an injector, whose factory supplies the view model. Two effects pass the
 * view model's submit and close flows to the caller's callbacks, and the internal view does the
 * drawing.
 */
package io.gallero.sdk.ui_v2.vin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import io.gallero.common.Result
import io.gallero.sdk.SdkComponentProvider
import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelInjector
import io.gallero.sdk.ui_v2.di.components.DaggerSDKUIComponent
import io.gallero.sdk.ui_v2.di.components.DaggerVinCameraComponent
import io.gallero.sdk.ui_v2.di.modules.VinModule
import io.gallero.sdk.ui_v2.vin.configuration.VinScannerScreenConfiguration
import io.gallero.sdk.ui_v2.vin.configuration.VinScannerUiResult
import io.gallero.sdk.ui_v2.vin.screen.BaseVinViewModel
import io.gallero.sdk.ui_v2.vin.screen.VinScannerViewInternal
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

@Composable
fun VinScannerView(
    modifier: Modifier = Modifier,
    configuration: VinScannerScreenConfiguration,
    enableBackNavigation: Boolean = true,
    onVinScanned: (VinScannerUiResult) -> Unit = {},
    onVinScannerClosed: (Result.Failure) -> Unit = {}
) {
    val context = LocalContext.current
    // Keyless remember builds this once per composition, so later context changes do not rebuild
    // it.
    val sdkComponent = remember {
        DaggerSDKUIComponent.builder()
            .sdkComponent(SdkComponentProvider(context.applicationContext).sdkComponent)
            .build()
    }
    val injector = remember { ViewModelInjector() }
    // Also keyless, so a configuration passed on a later recomposition is not applied to the
    // component.
    val component = remember {
        val component = DaggerVinCameraComponent.builder()
            .sDKUIComponent(sdkComponent)
            .vinModule(VinModule(configuration = configuration))
            .build()
        // Injection must finish here, before injectViewModel reads the injector's factory.
        component.inject(injector)

        return@remember component
    }
    val vm: BaseVinViewModel = injectViewModel(injector)
    // Runs once; launchIn uses the effect's scope, so collection stops when the view leaves
    // composition.
    LaunchedEffect(Unit) {
        vm.submitAction.onEach { onVinScanned(it) }.launchIn(this)
    }
    LaunchedEffect(Unit) {
        vm.closeAction.onEach { onVinScannerClosed(it) }.launchIn(this)
    }
    VinScannerViewInternal(
        viewModel = vm,
        modifier = modifier,
        enableBackNavigation = enableBackNavigation,
        onVinScannerClosed = onVinScannerClosed
    )
}

/**
 * viewModel returns any existing instance from the current owner, so the factory is only used on
 * first creation.
 */
@Composable
private fun injectViewModel(injector: ViewModelInjector): BaseVinViewModel = viewModel(
    factory = injector.factory
)
