package io.gallero.sdk.ui_v2.document.screen.review

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import coil.compose.AsyncImage
import coil.request.CachePolicy
import coil.request.ImageRequest
import io.gallero.sdk.docprocessing.Page
import io.gallero.sdk.ui_v2.common.utils.GalleroImageUri
import io.gallero.sdk.ui_v2.common.utils.galleroImageFetcherFactory

// Shows the page preview on two stacked image layers (front and back). When the reload key
// changes, the new image is loaded into the inactive layer and faded in over the active one.
@Composable
private fun ReviewPageImage(
    modifier: Modifier = Modifier,
    page: Page,
    imageReloadKey: Int,
    reviewRotationState: PageReviewRotationState,
) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // Front starts with the current reload key, so the first effect run finds a match and shows
    // the image without a cross-fade.
    val frontImageToken = remember(page.uuid) { mutableIntStateOf(imageReloadKey) }
    // Stays null until the first reload, so the back image is not composed before then.
    val backImageToken = remember(page.uuid) { mutableStateOf<Int?>(null) }
    val activeLayer = remember(page.uuid) { mutableStateOf(ReviewImageLayer.Front) }
    val pendingLayer = remember(page.uuid) { mutableStateOf<ReviewImageLayer?>(null) }
    // Every piece of layer state is keyed on page.uuid, so switching pages starts again from Front
    // with no pending fade.
    val pendingAlpha = remember(page.uuid) { Animatable(0f) }

    LaunchedEffect(page.uuid, imageReloadKey) {
        val currentToken = when (activeLayer.value) {
            ReviewImageLayer.Front -> frontImageToken.intValue
            ReviewImageLayer.Back -> backImageToken.value
        }
        // Loads the new key into whichever layer is hidden and marks it pending. If the key
        // already matches the active layer's token, nothing changes. The token is null only when
        // Back is active before it was ever given a key.
        if (currentToken == null || imageReloadKey != currentToken) {
            when (activeLayer.value) {
                ReviewImageLayer.Front -> backImageToken.value = imageReloadKey
                ReviewImageLayer.Back -> frontImageToken.intValue = imageReloadKey
            }
            pendingLayer.value = if (activeLayer.value == ReviewImageLayer.Front) {
                ReviewImageLayer.Back
            } else {
                ReviewImageLayer.Front
            }
            // Starts the incoming layer fully transparent, so it cannot flash in before its image
            // arrives.
            pendingAlpha.snapTo(0f)
        }
    }

    // The pending layer's alpha follows pendingAlpha and the other layer takes the remainder. With
    // Back pending and pendingAlpha at 0.25, front is 0.75 and back is 0.25.
    val frontImageAlpha = when (pendingLayer.value) {
        null -> if (activeLayer.value == ReviewImageLayer.Front) 1f else 0f
        ReviewImageLayer.Front -> pendingAlpha.value
        ReviewImageLayer.Back -> 1f - pendingAlpha.value
    }

    val backImageAlpha = when (pendingLayer.value) {
        null -> if (activeLayer.value == ReviewImageLayer.Back) 1f else 0f
        ReviewImageLayer.Front -> 1f - pendingAlpha.value
        ReviewImageLayer.Back -> pendingAlpha.value
    }

    // Rotation and scale go only to the active layer. A layer fading in is drawn unrotated at
    // scale 1.
    val frontImageRotationZ = if (activeLayer.value == ReviewImageLayer.Front) {
        reviewRotationState.rotation.value
    } else {
        0f
    }
    val frontImageScale = if (activeLayer.value == ReviewImageLayer.Front) {
        reviewRotationState.scale.value
    } else {
        1f
    }
    val backImageRotationZ = if (activeLayer.value == ReviewImageLayer.Back) {
        reviewRotationState.rotation.value
    } else {
        0f
    }
    val backImageScale = if (activeLayer.value == ReviewImageLayer.Back) {
        reviewRotationState.scale.value
    } else {
        1f
    }

    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        // Both caches are off, so each load reads the preview file again instead of reusing an
        // image for the same path.
        AsyncImage(
            model = ImageRequest.Builder(context)
                .data(GalleroImageUri(path = page.documentPreviewFileUri, updateToken = frontImageToken.intValue))
                .diskCachePolicy(CachePolicy.DISABLED)
                .memoryCachePolicy(CachePolicy.DISABLED)
                .fetcherFactory<GalleroImageUri>(galleroImageFetcherFactory())
                .build(),
            contentDescription = "",
            contentScale = ContentScale.Fit,
            modifier = Modifier
                .fillMaxSize()
                .graphicsLayer {
                    rotationZ = frontImageRotationZ
                    scaleX = frontImageScale
                    scaleY = frontImageScale
                }
                .alpha(frontImageAlpha),
            onSuccess = {
                frontSuccess(pendingLayer, coroutineScope, reviewRotationState, pendingAlpha, activeLayer, it)
            },
            onError = {
                frontError(reviewRotationState, pendingLayer, coroutineScope, pendingAlpha, it)
            }
        )

        backImageToken.value?.let { backUpdateToken ->
            AsyncImage(
                model = ImageRequest.Builder(context)
                    .data(GalleroImageUri(path = page.documentPreviewFileUri, updateToken = backUpdateToken))
                    .diskCachePolicy(CachePolicy.DISABLED)
                    .memoryCachePolicy(CachePolicy.DISABLED)
                    .fetcherFactory<GalleroImageUri>(galleroImageFetcherFactory())
                    .build(),
                contentDescription = "",
                contentScale = ContentScale.Fit,
                modifier = Modifier
                    .fillMaxSize()
                    .graphicsLayer {
                        rotationZ = backImageRotationZ
                        scaleX = backImageScale
                        scaleY = backImageScale
                    }
                    .alpha(backImageAlpha),
                onSuccess = {
                    backSuccess(pendingLayer, coroutineScope, reviewRotationState, pendingAlpha, activeLayer, it)
                },
                onError = {
                    backError(reviewRotationState, pendingLayer, coroutineScope, pendingAlpha, it)
                }
            )
        }
    }
}
