/*
 * Shows an MRZ scanner screen in Compose and reports its outcome through callbacks. A UI component
 * is built from the app-wide SDK component, and a camera component holding both configurations
 * injects a view model factory into the ViewModelInjector. injectViewModel then reads that
 * factory, so the injection must run first in the same composition. Two effects pass the view
 * model's submit and close flows to the caller while MrzScannerViewInternal draws the screen.
 */
package io.gallero.sdk.ui_v2.mrz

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
import io.gallero.sdk.ui_v2.di.components.DaggerMrzCameraComponent
import io.gallero.sdk.ui_v2.di.components.DaggerSDKUIComponent
import io.gallero.sdk.ui_v2.di.modules.MrzModule
import io.gallero.sdk.ui_v2.mrz.configuration.LocalMrzNativeConfiguration
import io.gallero.sdk.ui_v2.mrz.configuration.MrzScannerScreenConfiguration
import io.gallero.sdk.ui_v2.mrz.configuration.MrzScannerUiResult
import io.gallero.sdk.ui_v2.mrz.screen.BaseMrzViewModel
import io.gallero.sdk.ui_v2.mrz.screen.MrzScannerViewInternal
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

@Composable
fun MrzScannerView(
    modifier: Modifier = Modifier,
    configuration: MrzScannerScreenConfiguration,
    enableBackNavigation: Boolean = true,
    onMrzScanned: (MrzScannerUiResult) -> Unit = {},
    onMrzScannerClosed: (Result.Failure) -> Unit = {},
) {
    val context = LocalContext.current

    // With no keys, remember builds this component once, on first composition, and keeps it across
    // recompositions.
    val component = remember {
        DaggerSDKUIComponent.builder().sdkComponent(
            SdkComponentProvider(context.applicationContext).sdkComponent
        ).build()
    }
    val screenInjector = remember { ViewModelInjector() }
    val nativeConfiguration = LocalMrzNativeConfiguration.current

    // Builds the camera component once and injects the view model factory into the injector
    remember {
        DaggerMrzCameraComponent.builder().sDKUIComponent(component)
            .mrzModule(MrzModule(configuration, nativeConfiguration)).build().also {
                it.inject(screenInjector)
            }
    }

    val viewModel = injectViewModel(screenInjector)

    // The Unit key starts the collection once; launchIn(this) ties it to the effect's scope, so it
    // is cancelled when the view leaves composition.
    LaunchedEffect(Unit) {
        viewModel.submitAction
            .onEach { mrz -> onMrzScanned(MrzScannerUiResult(mrz.rawMRZ, mrz.document)) }
            .launchIn(this)
    }

    LaunchedEffect(Unit) {
        viewModel.closeAction
            .onEach { failure -> onMrzScannerClosed(failure) }
            .launchIn(this)
    }

    MrzScannerViewInternal(
        modifier,
        enableBackNavigation,
        onMrzScannerClosed,
        viewModel
    )
}

@Composable
private fun injectViewModel(
    injector: ViewModelInjector,
): BaseMrzViewModel {
    val factory = injector.factory

    // Throws IllegalStateException with this message when no owner is in scope.
    val viewModelStoreOwner = checkNotNull(LocalViewModelStoreOwner.current) {
        "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
    }

    // Owners with default extras, such as activities, fragments or navigation entries, supply them
    // to the factory; any other owner gets empty extras.
    val extras = if (viewModelStoreOwner is HasDefaultViewModelProviderFactory) {
        viewModelStoreOwner.defaultViewModelCreationExtras
    } else {
        CreationExtras.Empty
    }

    // Returns the BaseMrzViewModel already held in this owner's store if there is one, so the
    // factory only runs when none exists yet.
    val vm: BaseMrzViewModel = viewModel(
        viewModelStoreOwner = viewModelStoreOwner,
        factory = factory,
        extras = extras
    )

    return vm
}
