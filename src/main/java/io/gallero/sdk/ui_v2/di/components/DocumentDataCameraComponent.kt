/*
 * Declares a Dagger component that needs an SDKUIComponent and adds DocumentDataModule,
 * ViewModelFactoryModule and DispatchersModule; its one use is filling a ViewModelInjector.
 */
package io.gallero.sdk.ui_v2.di.components

import dagger.Component
import io.gallero.sdk.ui_v2.common.di.PerComposable
import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelInjector
import io.gallero.sdk.ui_v2.di.modules.DispatchersModule
import io.gallero.sdk.ui_v2.di.modules.DocumentDataModule
import io.gallero.sdk.ui_v2.di.modules.ViewModelFactoryModule

/** The screen's view model factory over the UI component; DaggerDocumentDataCameraComponent implements it. */
@PerComposable
@Component(dependencies = [SDKUIComponent::class], modules = [DocumentDataModule::class, ViewModelFactoryModule::class, DispatchersModule::class])
internal interface DocumentDataCameraComponent {
    /**
     * Unlike DocumentBaseComponent, there is no image fetcher injector here.
     */
    fun inject(injector: ViewModelInjector)
}
