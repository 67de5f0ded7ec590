/*
 * Supplies the barcode screen's configuration objects and contributes three barcode view models
 * into a Dagger map keyed by class. Each provider builds its view model from the two
 * configurations and a scanner from IBarcodeScannerFactory.create(). It also passes the background
 * dispatcher, a flash flag read from PackageManager, and a new SoundControllerImpl. The three
 * providers differ only in which use-case view model class they construct.
 */
package io.gallero.sdk.ui_v2.di.modules

import android.content.Context
import android.content.pm.PackageManager

import androidx.lifecycle.ViewModel

import dagger.Module
import dagger.Provides
import dagger.multibindings.IntoMap

import io.gallero.sdk.barcode.IBarcodeScannerFactory
import io.gallero.sdk.ui_v2.barcode.common.FindAndPickUseCaseViewModel
import io.gallero.sdk.ui_v2.barcode.common.MultipleScanningUseCaseViewModel
import io.gallero.sdk.ui_v2.barcode.common.SingleScanningUseCaseViewModel
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeNativeConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration
import io.gallero.sdk.ui_v2.common.coroutines.IDispatchersProvider
import io.gallero.sdk.ui_v2.common.di.PerComposable
import io.gallero.sdk.ui_v2.common.di.ViewModelKey
import io.gallero.sdk.util.snap.SoundControllerImpl

/**
 * Both configurations are fixed when the module instance is created, so one module instance
 * determines the configuration seen by every view model it provides.
 */
@Module
internal class BarcodeModule(
    private val configuration: BarcodeScannerScreenConfiguration,
    private val nativeConfiguration: BarcodeNativeConfiguration,
) {
    /**
     * This is scoped to PerComposable, and the providers below receive it through their
     * configuration parameter rather than by reading the field directly.
     */
    @PerComposable
    @Provides
    internal fun provideBarcodeScannerConfiguration(): BarcodeScannerScreenConfiguration = configuration

    @PerComposable
    @Provides
    internal fun provideNativeConfiguration(): BarcodeNativeConfiguration = nativeConfiguration

    /**
     * IntoMap plus ViewModelKey places this provider under SingleScanningUseCaseViewModel::class.
     * The provider carries no scope, so each request runs the body again, calling
     * barcodeScannerFactory.create() and creating a new SoundControllerImpl.
     */
    @IntoMap
    @Provides
    @ViewModelKey(SingleScanningUseCaseViewModel::class)
    fun provideSingleScanningUseCaseViewModel(
        configuration: BarcodeScannerScreenConfiguration,
        nativeConfiguration: BarcodeNativeConfiguration,
        barcodeScannerFactory: IBarcodeScannerFactory,
        dispatchersProvider: IDispatchersProvider,
        context: Context,
    ): ViewModel = SingleScanningUseCaseViewModel(
        configuration = configuration,
        nativeConfiguration = nativeConfiguration,
        scannerWrapper = barcodeScannerFactory.create(),
        dispatcher = dispatchersProvider.background,
        flashAvailable = context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH),
        beeper = SoundControllerImpl(context),
    )

    /**
     * This provider is wired the same way as the single-scanning one but is keyed by
     * MultipleScanningUseCaseViewModel::class. flashAvailable is false on devices that lack
     * FEATURE_CAMERA_FLASH.
     */
    @IntoMap
    @Provides
    @ViewModelKey(MultipleScanningUseCaseViewModel::class)
    fun provideMultipleScanningUseCaseViewModel(
        configuration: BarcodeScannerScreenConfiguration,
        nativeConfiguration: BarcodeNativeConfiguration,
        barcodeScannerFactory: IBarcodeScannerFactory,
        dispatchersProvider: IDispatchersProvider,
        context: Context,
    ): ViewModel = MultipleScanningUseCaseViewModel(
        configuration = configuration,
        nativeConfiguration = nativeConfiguration,
        scannerWrapper = barcodeScannerFactory.create(),
        dispatcher = dispatchersProvider.background,
        flashAvailable = context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH),
        beeper = SoundControllerImpl(context),
    )

    /**
     * Keyed by FindAndPickUseCaseViewModel::class. Each of the three providers repeats the same
     * argument list, so a change to the shared constructor parameters must be made in all three.
     */
    @IntoMap
    @Provides
    @ViewModelKey(FindAndPickUseCaseViewModel::class)
    fun provideFindAndPickUseCaseViewModel(
        configuration: BarcodeScannerScreenConfiguration,
        nativeConfiguration: BarcodeNativeConfiguration,
        barcodeScannerFactory: IBarcodeScannerFactory,
        dispatchersProvider: IDispatchersProvider,
        context: Context,
    ): ViewModel = FindAndPickUseCaseViewModel(
        configuration = configuration,
        nativeConfiguration = nativeConfiguration,
        scannerWrapper = barcodeScannerFactory.create(),
        dispatcher = dispatchersProvider.background,
        flashAvailable = context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH),
        beeper = SoundControllerImpl(context),
    )
}
