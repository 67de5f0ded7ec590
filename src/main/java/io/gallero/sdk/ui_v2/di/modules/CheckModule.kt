/*
 * Provides the check scanner screen's configurations and contributes one check scanner view model
 * to the class-keyed view-model map. Alongside the usual scanner, dispatcher, flash and sound
 * collaborators, it adds a shake-based auto-snapping predicate.
 */
package io.gallero.sdk.ui_v2.di.modules

import android.content.Context
import android.content.pm.PackageManager

import androidx.lifecycle.ViewModel

import dagger.Module
import dagger.Provides
import dagger.multibindings.IntoMap

import io.gallero.sdk.camera.autosnapping.ShakeAutoSnappingPredicate
import io.gallero.sdk.check.ICheckScannerFactory
import io.gallero.sdk.ui_v2.check.configuration.CheckNativeConfiguration
import io.gallero.sdk.ui_v2.check.configuration.CheckScannerScreenConfiguration
import io.gallero.sdk.ui_v2.check.screen.BaseCheckScannerViewModel
import io.gallero.sdk.ui_v2.check.screen.CheckScannerViewModel
import io.gallero.sdk.ui_v2.common.coroutines.IDispatchersProvider
import io.gallero.sdk.ui_v2.common.di.PerComposable
import io.gallero.sdk.ui_v2.common.di.ViewModelKey
import io.gallero.sdk.util.snap.SoundControllerImpl

/**
 * Holds the configurations passed in at module creation, and the PerComposable-scoped providers
 * return them unchanged.
 */
@Module
internal class CheckModule(
    private val configuration: CheckScannerScreenConfiguration,
    private val nativeConfiguration: CheckNativeConfiguration
) {
    /**
     * provideViewModel consumes this binding through its configuration parameter.
     */
    @PerComposable
    @Provides
    internal fun provideScannerConfiguration(): CheckScannerScreenConfiguration = configuration

    @PerComposable
    @Provides
    internal fun provideNativeConfiguration(): CheckNativeConfiguration = nativeConfiguration

    /**
     * The map key is BaseCheckScannerViewModel::class while the instance is a
     * CheckScannerViewModel, so consumers look it up by the base class. ShakeAutoSnappingPredicate
     * is built from the same Context that is used for the flash check and for SoundControllerImpl.
     */
    @IntoMap
    @Provides
    @ViewModelKey(BaseCheckScannerViewModel::class)
    fun provideViewModel(
        configuration: CheckScannerScreenConfiguration,
        nativeConfiguration: CheckNativeConfiguration,
        checkScannerFactory: ICheckScannerFactory,
        dispatchersProvider: IDispatchersProvider,
        context: Context,
    ): ViewModel = CheckScannerViewModel(
        configuration = configuration,
        nativeConfiguration = nativeConfiguration,
        checkScannerWrapper = checkScannerFactory.create(),
        dispatcher = dispatchersProvider.background,
        flashAvailable = context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH),
        beeper = SoundControllerImpl(context),
        shakePredicate = ShakeAutoSnappingPredicate(context),
    )
}
