/*
 * A Dagger module that holds the MRZ screen and native configurations given at construction and
 * exposes both as per-composable bindings. Its single view model factory combines them with a
 * scanner from the factory's create(), the background dispatcher, a device flash check and a new
 * sound controller. The result is put in the ViewModel map under BaseMrzViewModel's class even
 * though the instance is an MrzViewModel, so lookups have to use the base class key.
 */
package io.gallero.sdk.ui_v2.di.modules

import android.content.Context
import android.content.pm.PackageManager

import androidx.lifecycle.ViewModel

import dagger.Module
import dagger.Provides
import dagger.multibindings.IntoMap

import io.gallero.sdk.mrz.IMrzScannerFactory
import io.gallero.sdk.ui_v2.common.coroutines.IDispatchersProvider
import io.gallero.sdk.ui_v2.common.di.PerComposable
import io.gallero.sdk.ui_v2.common.di.ViewModelKey
import io.gallero.sdk.ui_v2.mrz.configuration.MrzNativeConfiguration
import io.gallero.sdk.ui_v2.mrz.configuration.MrzScannerScreenConfiguration
import io.gallero.sdk.ui_v2.mrz.screen.BaseMrzViewModel
import io.gallero.sdk.ui_v2.mrz.screen.MrzViewModel
import io.gallero.sdk.util.snap.SoundControllerImpl

@Module
internal class MrzModule(
    private val configuration: MrzScannerScreenConfiguration,
    private val nativeConfiguration: MrzNativeConfiguration
) {

    @Provides
    @PerComposable
    internal fun provideMrzScannerConfiguration(): MrzScannerScreenConfiguration = configuration

    @Provides
    @PerComposable
    internal fun provideNativeConfiguration(): MrzNativeConfiguration = nativeConfiguration

    /**
     * The arguments are positional, so they must follow MrzViewModel's constructor order. Because
     * the method is unscoped, every request for this map entry creates a new scanner and sound
     * controller and checks FEATURE_CAMERA_FLASH again.
     */
    @Provides
    @IntoMap
    @ViewModelKey(BaseMrzViewModel::class)
    fun provideMrzViewModel(
        configuration: MrzScannerScreenConfiguration,
        nativeConfiguration: MrzNativeConfiguration,
        scannerFactory: IMrzScannerFactory,
        dispatchersProvider: IDispatchersProvider,
        context: Context
    ): ViewModel = MrzViewModel(
        configuration,
        nativeConfiguration,
        scannerFactory.create(),
        dispatchersProvider.background,
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH),
        SoundControllerImpl(context),
    )
}
