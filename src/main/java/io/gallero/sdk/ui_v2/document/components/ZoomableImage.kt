/*
 * Shows the image behind a GalleroImageUri inside a ZoomableLayout, loaded by Coil through the
 * Gallero fetcher factory with a capped decode size. A double tap toggles zoom between minScale
 * and doubleTapScale, and an optional maxSize in pixels fixes the image's layout size.
 */
package io.gallero.sdk.ui_v2.document.components

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import coil.compose.AsyncImage
import coil.request.ImageRequest
import coil.size.Precision
import io.gallero.sdk.ui_v2.common.utils.GalleroImageUri
import io.gallero.sdk.ui_v2.common.utils.galleroImageFetcherFactory
import io.gallero.sdk.ui_v2.document.DocConstants
import io.gallero.sdk.ui_v2.document.screen.review.ZoomableLayout
import io.gallero.sdk.ui_v2.document.screen.review.ZoomableState
import io.gallero.sdk.ui_v2.document.screen.review.rememberZoomableState

@Composable
fun ZoomableImage(
    modifier: Modifier = Modifier,
    uri: GalleroImageUri,
    zoomState: ZoomableState = rememberZoomableState(
        maxScale = DocConstants.maxZoomScale
    ),
    minScale: Float,
    doubleTapScale: Float,
    maxSize: Size? = null
) {
    // Keyed on the state and both scales, so the toggle always compares against current values;
    // e.g. minScale 1 and doubleTapScale 2.5 give 2.5 at scale 1, and 1 at scale 2.5.
    val onDoubleTap = remember(zoomState, minScale, doubleTapScale) {
        {
            val scale =
                if (zoomState.scale > minScale) minScale
                else doubleTapScale
            scale
        }
    }
    // Every double tap gets Offset.Zero, whatever the tap position.
    val onDoubleTapPosition = remember { { Offset.Zero } }

    ZoomableLayout(
        state = zoomState,
        modifier = modifier,
        doubleTapScale = onDoubleTap,
        doubleTapTransition = onDoubleTapPosition
    ) {
        val context = LocalContext.current
        val fetcherFactory = galleroImageFetcherFactory()
        // With Precision.INEXACT below, this 4096 px bound lets Coil decode near that size rather
        // than exactly it.
        val maxSizePx = 4096

        AsyncImage(
            model = ImageRequest.Builder(context)
                .data(uri)
                .fetcherFactory(fetcherFactory, GalleroImageUri::class.java)
                .size(maxSizePx)
                .precision(Precision.INEXACT)
                .build(),
            contentScale = ContentScale.Fit,
            contentDescription = "",
            modifier = Modifier.composed {
                // Pixels become dp so the result matches maxSize on screen, e.g. 1080 px at
                // density 2.75 gives about 392.7 dp; null adds no size constraint.
                maxSize?.let {
                    val density = LocalDensity.current
                    val widthDp = with(density) { it.width.toDp() }
                    val heightDp = with(density) { it.height.toDp() }
                    Modifier.size(widthDp, heightDp)
                } ?: Modifier
            }
        )
    }
}
