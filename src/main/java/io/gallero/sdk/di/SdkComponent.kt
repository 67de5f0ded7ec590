package io.gallero.sdk.di

import android.app.Application
import android.content.Context
import dagger.Component
import io.gallero.sap.SapManager
import io.gallero.sdk.blob.BlobFactory
import io.gallero.sdk.blob.BlobManager
import javax.inject.Singleton

/**
 * The SDK's Dagger component. Its implementation, DaggerSdkComponent, is written by hand in the
 * form dagger-compiler gives: a provision added here is added there too.
 */
@Singleton
@Component(modules = [SdkModule::class])
internal interface SdkComponent {
    fun provideApplication(): Application
    fun provideContext(): Context
    fun sapManager(): SapManager
    fun blobManager(): BlobManager
    fun blobFactory(): BlobFactory
}
