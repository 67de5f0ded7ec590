/*
 * Holds an injected image fetcher factory; reading it before injection throws.
 */
package io.gallero.sdk.ui_v2.common.utils

import coil.fetch.Fetcher
import javax.inject.Inject

class GalleroImageFetcherFactoryInjector {
    @Inject
    lateinit var imageFetcherFactory: Fetcher.Factory<GalleroImageUri>
}
