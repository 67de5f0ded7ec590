/*
 * Provides the credit card screen's configurations and contributes a CreditCardViewModel to the
 * class-keyed view-model map. The view model gets a scanner Result from
 * ICreditCardScannerFactory.create(), the background dispatcher, the device flash feature flag and
 * a SoundControllerImpl.
 */
package io.gallero.sdk.ui_v2.di.modules

import android.content.Context
import android.content.pm.PackageManager

import androidx.lifecycle.ViewModel

import dagger.Module
import dagger.Provides
import dagger.multibindings.IntoMap

import io.gallero.sdk.creditcard.ICreditCardScannerFactory
import io.gallero.sdk.ui_v2.common.coroutines.IDispatchersProvider
import io.gallero.sdk.ui_v2.common.di.PerComposable
import io.gallero.sdk.ui_v2.common.di.ViewModelKey
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardNativeConfiguration
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardScannerScreenConfiguration
import io.gallero.sdk.ui_v2.creditcard.screen.BaseCreditCardViewModel
import io.gallero.sdk.ui_v2.creditcard.screen.CreditCardViewModel
import io.gallero.sdk.util.snap.SoundControllerImpl

/**
 * The two PerComposable providers below return these constructor arguments unchanged.
 */
@Module
internal class CreditCardModule(
    private val configuration: CreditCardScannerScreenConfiguration,
    private val nativeConfiguration: CreditCardNativeConfiguration
) {
    @PerComposable
    @Provides
    internal fun provideCreditCardScannerConfiguration(): CreditCardScannerScreenConfiguration = configuration

    @PerComposable
    @Provides
    internal fun provideNativeConfiguration(): CreditCardNativeConfiguration = nativeConfiguration

    /**
     * Registered under BaseCreditCardViewModel::class, so lookups by the base class receive this
     * CreditCardViewModel. The background dispatcher goes to the parameter named dispatcher, which
     * CreditCardViewModel forwards as dispatchersBackground. Each request calls create() again.
     */
    @IntoMap
    @Provides
    @ViewModelKey(BaseCreditCardViewModel::class)
    fun provideCreditCardViewModel(
        configuration: CreditCardScannerScreenConfiguration,
        nativeConfiguration: CreditCardNativeConfiguration,
        creditCardScannerFactory: ICreditCardScannerFactory,
        dispatchersProvider: IDispatchersProvider,
        context: Context,
    ): ViewModel = CreditCardViewModel(
        configuration = configuration,
        nativeConfiguration = nativeConfiguration,
        cardScannerWrapper = creditCardScannerFactory.create(),
        dispatcher = dispatchersProvider.background,
        flashAvailable = context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH),
        beeper = SoundControllerImpl(context),
    )
}
