package io.gallero.sdk.ui_v2.di.components

import dagger.Component
import io.gallero.sdk.ui_v2.common.di.PerComposable
import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelInjector
import io.gallero.sdk.ui_v2.di.modules.DispatchersModule
import io.gallero.sdk.ui_v2.di.modules.DocumentModule
import io.gallero.sdk.ui_v2.di.modules.ViewModelFactoryModule

/**
 * The graph of one document scanner destination (camera, acknowledgement, review, cropping, reorder): its view models, made around the shared host view model.
 */
@PerComposable
@Component(
    dependencies = [SDKUIComponent::class],
    modules = [DocumentModule::class, ViewModelFactoryModule::class, DispatchersModule::class],
)
internal interface DocumentCameraComponent {
    fun inject(injector: ViewModelInjector)
}
