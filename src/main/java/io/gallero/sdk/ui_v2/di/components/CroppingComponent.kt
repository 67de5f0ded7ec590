package io.gallero.sdk.ui_v2.di.components

import dagger.Component
import io.gallero.sdk.ui_v2.common.di.PerComposable
import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelInjector
import io.gallero.sdk.ui_v2.di.modules.DispatchersModule
import io.gallero.sdk.ui_v2.di.modules.CroppingModule
import io.gallero.sdk.ui_v2.di.modules.ViewModelFactoryModule

/**
 * The graph of one cropping destination: its view model, made around the shared host view model.
 */
@PerComposable
@Component(
    dependencies = [SDKUIComponent::class],
    modules = [CroppingModule::class, ViewModelFactoryModule::class, DispatchersModule::class],
)
internal interface CroppingComponent {
    fun inject(injector: ViewModelInjector)
}
