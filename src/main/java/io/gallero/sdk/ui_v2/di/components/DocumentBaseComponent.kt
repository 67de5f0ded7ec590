/*
 * Declares a Dagger component interface that depends on SDKUIComponent and combines four modules;
 * one built instance can fill both a ViewModelInjector and a GalleroImageFetcherFactoryInjector.
 */
package io.gallero.sdk.ui_v2.di.components

import dagger.Component
import io.gallero.sdk.ui_v2.common.di.PerComposable
import io.gallero.sdk.ui_v2.common.utils.GalleroImageFetcherFactoryInjector
import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelInjector
import io.gallero.sdk.ui_v2.di.modules.DispatchersModule
import io.gallero.sdk.ui_v2.di.modules.ImageFetcherFactoryModule
import io.gallero.sdk.ui_v2.di.modules.DocumentBaseModule
import io.gallero.sdk.ui_v2.di.modules.ViewModelFactoryModule

/**
 * The graph of the document scanner's host: its view model and the image fetcher.
 */
@PerComposable
@Component(
    dependencies = [SDKUIComponent::class],
    modules = [DocumentBaseModule::class, ViewModelFactoryModule::class, ImageFetcherFactoryModule::class, DispatchersModule::class],
)
internal interface DocumentBaseComponent {
    fun inject(injector: ViewModelInjector)
    /**
     * An overload of inject; Kotlin picks it by the argument's type.
     */
    fun inject(injector: GalleroImageFetcherFactoryInjector)
}
