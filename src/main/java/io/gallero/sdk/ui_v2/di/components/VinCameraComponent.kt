package io.gallero.sdk.ui_v2.di.components

import dagger.Component
import io.gallero.sdk.ui_v2.common.di.PerComposable
import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelInjector
import io.gallero.sdk.ui_v2.di.modules.DispatchersModule
import io.gallero.sdk.ui_v2.di.modules.VinModule
import io.gallero.sdk.ui_v2.di.modules.ViewModelFactoryModule

/** The VIN screen's view model factory over the UI component; DaggerVinCameraComponent implements it. */
@PerComposable
@Component(dependencies = [SDKUIComponent::class], modules = [VinModule::class, ViewModelFactoryModule::class, DispatchersModule::class])
internal interface VinCameraComponent {
    fun inject(injector: ViewModelInjector)
}
