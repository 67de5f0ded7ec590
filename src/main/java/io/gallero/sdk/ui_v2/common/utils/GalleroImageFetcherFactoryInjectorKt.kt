/*
 * Exposes the GalleroImageUri fetcher factory to Compose through a composition local. Reading it
 * outside a providing scope fails with an error.
 */
@file:JvmName("GalleroImageFetcherFactoryInjectorKt")

package io.gallero.sdk.ui_v2.common.utils

import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import coil.fetch.Fetcher

val LocalImageFetcherFactory =
    compositionLocalOf<Fetcher.Factory<GalleroImageUri>> {
        error("No Fetcher.Factory<GalleroImageUri> provided")
    }

@Composable
fun galleroImageFetcherFactory(): Fetcher.Factory<GalleroImageUri> {
    return LocalImageFetcherFactory.current
}
