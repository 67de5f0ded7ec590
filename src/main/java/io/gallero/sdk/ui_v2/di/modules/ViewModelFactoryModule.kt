package io.gallero.sdk.ui_v2.di.modules

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import dagger.Module
import dagger.Provides
import io.gallero.sdk.ui_v2.common.di.modules.ViewModelFactory
import javax.inject.Provider

/** The view model factory of a screen's component, over the view model providers its modules put in the map. */
@Module
class ViewModelFactoryModule {
    @Provides
    fun bindViewModelFactory(
        providers: Map<Class<out ViewModel>, @JvmSuppressWildcards Provider<ViewModel>>,
    ): ViewModelProvider.Factory = ViewModelFactory(providers)
}
