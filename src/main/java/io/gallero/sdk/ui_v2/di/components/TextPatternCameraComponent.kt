package io.gallero.sdk.ui_v2.di.components

import dagger.Component
import io.gallero.sdk.ui_v2.common.di.PerComposable
import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelInjector
import io.gallero.sdk.ui_v2.di.modules.DispatchersModule
import io.gallero.sdk.ui_v2.di.modules.TextPatternModule
import io.gallero.sdk.ui_v2.di.modules.ViewModelFactoryModule

/** The text pattern screen's view model factory over the UI component; DaggerTextPatternCameraComponent implements it. */
@PerComposable
@Component(dependencies = [SDKUIComponent::class], modules = [TextPatternModule::class, ViewModelFactoryModule::class, DispatchersModule::class])
internal interface TextPatternCameraComponent {
    fun inject(injector: ViewModelInjector)
}
