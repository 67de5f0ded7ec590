package io.gallero.sdk.ui_v2.di.components

import dagger.Component
import io.gallero.sdk.ui_v2.common.di.PerComposable
import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelInjector
import io.gallero.sdk.ui_v2.di.modules.BarcodeModule
import io.gallero.sdk.ui_v2.di.modules.DispatchersModule
import io.gallero.sdk.ui_v2.di.modules.ViewModelFactoryModule

/** The barcode screen's graph: its three use-case view models over the UI component. */
@PerComposable
@Component(
    dependencies = [SDKUIComponent::class],
    modules = [BarcodeModule::class, ViewModelFactoryModule::class, DispatchersModule::class],
)
internal interface BarcodeCameraComponent {
    fun inject(injector: ViewModelInjector)
}
