package io.gallero.sdk.ui_v2.document.screen.review

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.IntSize
import coil.compose.AsyncImagePainter
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.document.configuration.ReviewScreenConfiguration
import io.gallero.sdk.ui_v2.document.utils.GalleroDocumentPreview
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private fun updateImageSize(
    rotationState: PageReviewRotationState,
    width: Int,
    height: Int,
) {
    // Drawables without an intrinsic size report -1, so each side is kept at least 1 to never
    // store a zero or negative size.
    rotationState.setImageSize(
        IntSize(
            width = width.coerceAtLeast(1),
            height = height.coerceAtLeast(1)
        )
    )
}

// Fades the freshly loaded pending layer in, then makes it the active layer.
private fun onLayerLoaded(
    pendingImageLayer: MutableState<ReviewImageLayer?>,
    scope: CoroutineScope,
    rotationState: PageReviewRotationState,
    pendingImageLayerAlpha: Animatable<Float, AnimationVector1D>,
    activeImageLayer: MutableState<ReviewImageLayer?>,
    layer: ReviewImageLayer,
    width: Int,
    height: Int
) {
    // The size is updated even when the loaded layer is no longer pending.
    updateImageSize(rotationState, width, height)
    // Ignore a load for a layer that is no longer pending, since a newer request has replaced it.
    if (pendingImageLayer.value != layer) return
    scope.launch {
        // Checked again inside the coroutine because the pending layer can change before it
        // starts.
        if (pendingImageLayer.value != layer) return@launch
        pendingImageLayerAlpha.snapTo(0f)
        // The layer becomes active only after the 200 ms fade reaches full opacity, so the old
        // image stays visible until then.
        pendingImageLayerAlpha.animateTo(1f, tween(200))
        rotationState.reset()
        activeImageLayer.value = layer
        pendingImageLayer.value = null
        // Reset to 0 so the next pending layer starts invisible.
        pendingImageLayerAlpha.snapTo(0f)
    }
}

private fun frontImageLoaded(
    pendingImageLayer: MutableState<ReviewImageLayer?>,
    scope: CoroutineScope,
    rotationState: PageReviewRotationState,
    pendingImageLayerAlpha: Animatable<Float, AnimationVector1D>,
    activeImageLayer: MutableState<ReviewImageLayer?>,
    state: AsyncImagePainter.State.Success
) = onLayerLoaded(
    pendingImageLayer,
    scope,
    rotationState,
    pendingImageLayerAlpha,
    activeImageLayer,
    ReviewImageLayer.Front,
    state.result.drawable.intrinsicWidth,
    state.result.drawable.intrinsicHeight
)

private fun frontImageError(
    rotationState: PageReviewRotationState,
    pendingImageLayer: MutableState<ReviewImageLayer?>,
    scope: CoroutineScope,
    pendingImageLayerAlpha: Animatable<Float, AnimationVector1D>,
    state: AsyncImagePainter.State.Error
) {
    rotationState.reset()
    // Only clear the pending layer if it is this one, so a failure here does not cancel a pending
    // load of the other layer.
    if (pendingImageLayer.value == ReviewImageLayer.Front) {
        pendingImageLayer.value = null
        // snapTo suspends, so it needs the scope.
        scope.launch { pendingImageLayerAlpha.snapTo(0f) }
    }
}

private fun backImageLoaded(
    pendingImageLayer: MutableState<ReviewImageLayer?>,
    scope: CoroutineScope,
    rotationState: PageReviewRotationState,
    pendingImageLayerAlpha: Animatable<Float, AnimationVector1D>,
    activeImageLayer: MutableState<ReviewImageLayer?>,
    state: AsyncImagePainter.State.Success
) = onLayerLoaded(
    pendingImageLayer,
    scope,
    rotationState,
    pendingImageLayerAlpha,
    activeImageLayer,
    ReviewImageLayer.Back,
    state.result.drawable.intrinsicWidth,
    state.result.drawable.intrinsicHeight
)

private fun backImageError(
    rotationState: PageReviewRotationState,
    pendingImageLayer: MutableState<ReviewImageLayer?>,
    scope: CoroutineScope,
    pendingImageLayerAlpha: Animatable<Float, AnimationVector1D>,
    state: AsyncImagePainter.State.Error
) {
    rotationState.reset()
    if (pendingImageLayer.value == ReviewImageLayer.Back) {
        pendingImageLayer.value = null
        scope.launch { pendingImageLayerAlpha.snapTo(0f) }
    }
}

@Composable
@Preview(showBackground = true)
@Suppress("UnusedPrivateMember")
private fun ReviewScreenViewPreview() = GalleroDocumentPreview {
    ReviewScreenView(
        configuration = ReviewScreenConfiguration(),
        topInset = 0,
        bottomInset = 0,
        progressBarColor = GalleroColor(),
        pages = emptyList(),
        isEnabled = true,
        initialPage = 0,
        onPageChanged = {},
    )
}
