package io.gallero.sdk.ui_v2.di.modules

import coil.fetch.Fetcher
import coil.request.Options

import dagger.Module
import dagger.Provides

import io.gallero.sdk.persistence.fileio.FileIOProcessor
import io.gallero.sdk.ui_v2.common.utils.GalleroImageFetcher
import io.gallero.sdk.ui_v2.common.utils.GalleroImageUri

/**
 * Module for providing a Coil [Fetcher.Factory] that loads [GalleroImageUri] data
 * through [FileIOProcessor].
 */
@Module
internal class ImageFetcherFactoryModule {
    /**
     * Unscoped, so each request gets a new factory. All of them share the injected
     * FileIOProcessor.
     */
    @Provides
    fun bindImageFetcherFactory(
        fileIOProcessor: FileIOProcessor,
    ): Fetcher.Factory<GalleroImageUri> {
        // The ImageLoader argument is ignored. Every fetch gets its own GalleroImageFetcher for
        // the requested uri and options.
        return Fetcher.Factory { data: GalleroImageUri, options: Options, _ ->
            GalleroImageFetcher(
                imageUri = data,
                fileIOProcessor = fileIOProcessor,
                options = options,
            )
        }
    }
}
