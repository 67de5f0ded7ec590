package io.gallero.sdk.ui_v2.di.modules

import dagger.Module
import dagger.Provides
import io.gallero.sdk.ui_v2.common.coroutines.DispatchersProvider
import io.gallero.sdk.ui_v2.common.coroutines.IDispatchersProvider

/** The coroutine contexts of the screens' view models. */
@Module
class DispatchersModule {
    @Provides
    fun provideBarcodeCameraViewModel(): IDispatchersProvider = DispatchersProvider()
}
