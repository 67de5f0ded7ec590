/*
 * A Dagger module that holds one text pattern screen configuration, exposes it as a per-composable
 * binding, and builds the screen's view model into the ViewModel map. The factory pairs that
 * configuration with a scanner from the injected factory, the background dispatcher, the device's
 * camera flash feature and a sound controller. The entry is keyed by BaseTextPatternViewModel's
 * class although a TextPatternViewModel is built.
 */
package io.gallero.sdk.ui_v2.di.modules

import android.content.Context
import android.content.pm.PackageManager

import androidx.lifecycle.ViewModel

import dagger.Module
import dagger.Provides
import dagger.multibindings.IntoMap

import io.gallero.sdk.textpattern.ITextPatternScannerFactory
import io.gallero.sdk.ui_v2.common.coroutines.IDispatchersProvider
import io.gallero.sdk.ui_v2.common.di.PerComposable
import io.gallero.sdk.ui_v2.common.di.ViewModelKey
import io.gallero.sdk.ui_v2.textpattern.configuration.TextPatternScannerScreenConfiguration
import io.gallero.sdk.ui_v2.textpattern.screen.BaseTextPatternViewModel
import io.gallero.sdk.ui_v2.textpattern.screen.TextPatternViewModel
import io.gallero.sdk.util.snap.SoundControllerImpl

@Module
internal class TextPatternModule(
    private val configuration: TextPatternScannerScreenConfiguration
) {

    @Provides
    @PerComposable
    internal fun provideTextPatternScannerConfiguration(): TextPatternScannerScreenConfiguration = configuration

    /**
     * Unlike the MRZ module, no native configuration is passed. Each call of this unscoped method
     * asks the factory for a new scanner and creates a new sound controller.
     */
    @Provides
    @IntoMap
    @ViewModelKey(BaseTextPatternViewModel::class)
    fun provideTextPatternViewModel(
        configuration: TextPatternScannerScreenConfiguration,
        scannerFactory: ITextPatternScannerFactory,
        dispatchersProvider: IDispatchersProvider,
        context: Context
    ): ViewModel = TextPatternViewModel(
        configuration,
        scannerFactory.create(),
        dispatchersProvider.background,
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH),
        SoundControllerImpl(context),
    )
}
