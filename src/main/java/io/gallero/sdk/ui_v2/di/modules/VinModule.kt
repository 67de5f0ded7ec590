/*
 * A Dagger module that holds the VIN screen configuration, exposes it as a per-composable binding,
 * and builds the VIN view model into the ViewModel map. The view model gets a scanner from the
 * injected factory's create() and the background dispatcher. It also receives a flash flag read
 * from FEATURE_CAMERA_FLASH and a sound controller built from the context.
 */
package io.gallero.sdk.ui_v2.di.modules

import android.content.Context
import android.content.pm.PackageManager

import androidx.lifecycle.ViewModel

import dagger.Module
import dagger.Provides
import dagger.multibindings.IntoMap

import io.gallero.sdk.ui_v2.common.coroutines.IDispatchersProvider
import io.gallero.sdk.ui_v2.common.di.PerComposable
import io.gallero.sdk.ui_v2.common.di.ViewModelKey
import io.gallero.sdk.ui_v2.vin.configuration.VinScannerScreenConfiguration
import io.gallero.sdk.ui_v2.vin.screen.BaseVinViewModel
import io.gallero.sdk.ui_v2.vin.screen.VinViewModel
import io.gallero.sdk.util.snap.SoundControllerImpl
import io.gallero.sdk.vin.IVinScannerFactory

@Module
internal class VinModule(private val configuration: VinScannerScreenConfiguration) {

    @Provides
    @PerComposable
    internal fun provideConfiguration(): VinScannerScreenConfiguration = configuration

    /**
     * The entry is registered under BaseVinViewModel's class while a VinViewModel is returned. The
     * constructor arguments are positional, so their order has to match VinViewModel's parameters.
     */
    @Provides
    @IntoMap
    @ViewModelKey(BaseVinViewModel::class)
    fun provideViewModel(
        configuration: VinScannerScreenConfiguration,
        scannerFactory: IVinScannerFactory,
        dispatchersProvider: IDispatchersProvider,
        context: Context
    ): ViewModel = VinViewModel(
        configuration,
        scannerFactory.create(),
        dispatchersProvider.background,
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH),
        SoundControllerImpl(context),
    )
}
