/*
 * Animates a captured, cropped document page from its detected polygon on the camera view to a
 * padded, centred rectangle, and then into the small pages-preview rectangle, while an overlay
 * tint fades in and out. Init reads window bounds from the shared animation metadata and collects
 * the preview flow, and each non-null frame starts the sequence. Corner positions live in float
 * arrays: startPoints and targetPoints feed eight ValueAnimators that write currentPoints.
 * PreviewOverlay reads currentPoints as a bitmap mesh. The start corners come from the last
 * updatePolygon call, or from the unit square if it was never called.
 */
package io.gallero.sdk.ui_v2.document.components.camera

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.graphics.Paint
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.withSave
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onPlaced
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.core.animation.doOnEnd
import io.gallero.sdk.ui_v2.common.camera.animationCameraBoundsName
import io.gallero.sdk.ui_v2.common.camera.animationPreviewRectName
import io.gallero.sdk.ui_v2.common.camera.LocalAnimationMetadata
import io.gallero.sdk.ui_v2.document.screen.camera.PreviewBitmap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

// The snapped page rises to the middle, stays, moves to the pages preview, stays, and shrinks into it.
private const val documentUpAnimationDuration = 250L
/**
 * Used twice: once as the pause at the centre after the rise, and again after the target is
 * switched to the small preview.
 */
private const val documentPreviewAnimationDuration = 250L
/**
 * Length of the final move into the small preview, during which the image also fades out.
 */
private const val documentJinnyAnimationDuration = 350L

class DocumentPreviewAnimation(
    val overlayColor: Color,
    val preview: SharedFlow<PreviewBitmap?>,
    val coroutineScope: CoroutineScope,
    val onPreviewEnded: () -> Unit
) : PolygonOverlayExtension, CaptureFeedbackLayout {
    /**
     * Set in Init from 24dp and kept as a margin on each side when the image is fitted to the
     * camera rectangle.
     */
    private var imagePadding = 0f
    /**
     * Non-null only while a page is shown; PreviewOverlay draws the mesh only then, and the end of
     * the sequence sets it back to null.
     */
    internal val croppedImage = mutableStateOf<Bitmap?>(null)
    /**
     * Its alpha is the image opacity: animateTo sets it to 255, and animateImageAlpha lowers it
     * during the last step.
     */
    val bitmapMeshPaint: Paint = androidx.compose.ui.graphics.Paint().apply {
        isAntiAlias = true
    }.asFrameworkPaint()
    /**
     * Four corners as x,y pairs, in the order top-left, top-right, bottom-right, bottom-left; the
     * point animators write each entry.
     */
    private var currentPoints = getDefaultArray()
    private var lastKnownPolygon = getDefaultArray()
    internal var startPoints = getDefaultArray()
    internal var targetPoints = getDefaultArray()
    /**
     * Multiplier from 0 to 1 applied to overlayColor's own alpha.
     */
    private var backgroundAlpha: MutableState<Float> = mutableStateOf(0f)
    /**
     * Window-space bounds; the placeholder unit rectangles stay until onPlaced finds camera bounds
     * in the metadata.
     */
    private var animationContainerRect = Rect(0f, 0f, 1f, 1f)
    private var cameraContainerRect = Rect(0f, 0f, 1f, 1f)
    internal var smallPreviewCoordinates = Rect(0f, 0f, 1f, 1f)
    /**
     * Added to polygon points to move them from camera space into this container's space.
     */
    private var coordinatesOffset = Offset.Zero

    // top-left, top-right. bottom-right, bottom-left
    private fun getDefaultArray() = floatArrayOf(
        0f, 0f,
        1f, 0f,
        1f, 1f,
        0f, 1f,
    )

    @Composable
    override fun Init() {
        val density = LocalDensity.current
        val metadata = LocalAnimationMetadata.current
        Box(
            Modifier
                .fillMaxSize()
                .onPlaced { coordinates: LayoutCoordinates ->
                    val cameraBounds =
                        metadata[animationCameraBoundsName]
                    // Without camera bounds in the metadata, none of the rectangles or the offset
                    // are updated.
                    if (cameraBounds != null) {
                        val cameraRect = cameraBounds as Rect

                        animationContainerRect = coordinates.boundsInWindow()

                        // Example: a container top at 100 and a camera top at 40 give an offset y
                        // of 60.
                        val offset = Offset(
                            animationContainerRect.left - cameraRect.left,
                            animationContainerRect.top - cameraRect.top
                        )

                        cameraContainerRect = cameraRect
                        coordinatesOffset = offset

                        metadata[animationPreviewRectName]?.let { previewRect ->
                            val documentCameraRect = previewRect as Rect
                            // Moves the window-space preview rectangle into container space and
                            // then adds the camera offset. Example: preview left 300, container
                            // left 0 and offset x 0 give 300.
                            val translatedPreview = Rect(
                                left = documentCameraRect.left - animationContainerRect.left + offset.x,
                                top = documentCameraRect.top - animationContainerRect.top + offset.y,
                                right = documentCameraRect.right - animationContainerRect.left + offset.x,
                                bottom = documentCameraRect.bottom - animationContainerRect.top + offset.y,
                            )
                            smallPreviewCoordinates = translatedPreview
                        }
                    }
                }
        )

        imagePadding = with(density) {
            24.dp.toPx()
        }

        // The key is constant, so the collection starts once and is cancelled only when Init
        // leaves composition.
        LaunchedEffect(key1 = "Frame Processing") {
            preview
                .onEach { frame -> frame?.let { onPreviewReady(frame) } }
                .launchIn(this)
        }
    }

    /**
     * drawBitmapMesh with a 1x1 mesh expects its vertices row by row, so bottom-right and
     * bottom-left swap places.
     */
    private fun getMesh() = floatArrayOf(
        currentPoints[0], currentPoints[1],
        currentPoints[2], currentPoints[3],
        currentPoints[6], currentPoints[7],
        currentPoints[4], currentPoints[5]
    )

    override fun updatePolygon(points: FloatArray) {
        // Copied so that later changes to the caller's array do not move the start corners.
        lastKnownPolygon = points.copyOf()
    }


    /**
     * A null preview clears the shown image without animating. Each bitmap launches its own
     * animation.
     */
    internal fun onPreviewReady(preview: PreviewBitmap?) {
        val bitmap = preview?.bitmap
        croppedImage.value = bitmap

        if (bitmap != null) {
            coroutineScope.launch {
                runPreviewAnimation(bitmap)
            }
        }
    }

    private suspend fun runPreviewAnimation(bitmap: Bitmap) {
        val containerWidth = cameraContainerRect.width
        val containerHeight = cameraContainerRect.height
        // Example: a 1080x1920 camera rect with 60px padding leaves 960x1800.
        val containerWidthWithMargins = containerWidth - imagePadding * 2
        val containerHeightWithMargins = containerHeight - imagePadding * 2
        val (newWidth, newHeight) = fitImage(
            bitmap.width.toFloat(),
            bitmap.height.toFloat(),
            containerWidthWithMargins,
            containerHeightWithMargins
        )
        if (newWidth > 0 && newHeight > 0 && containerWidth > 0 && containerHeight > 0) {
            // Example: a 1000x1500 bitmap has aspect 0.667, which is above 960/1800 = 0.533, so it
            // fits to width as 960x1440. The result is left 60, right 1020, top 240 and bottom
            // 1680.
            val rect = Rect(
                left = (containerWidth - newWidth) / 2,
                right = containerWidth - (containerWidth - newWidth) / 2,
                top = (containerHeight - newHeight) / 2,
                bottom = containerHeight - (containerHeight - newHeight) / 2
            )

            animateTo(rect)
        }
    }

    /**
     * Scales the image to the container width or height, whichever binds first, and keeps its
     * aspect ratio. A zero height gives an infinite aspect.
     */
    private suspend fun fitImage(
        width: Float,
        height: Float,
        containerWidth: Float,
        containerHeight: Float
    ): Pair<Float, Float> {
        val imageAspectRatio = width / height
        val containerAspectRatio = containerWidth / containerHeight

        return if (imageAspectRatio > containerAspectRatio) {
            // Fit to container width
            val newWidth = containerWidth
            val newHeight = newWidth / imageAspectRatio
            Pair(newWidth, newHeight)
        } else {
            // Fit to container height
            val newHeight = containerHeight
            val newWidth = newHeight * imageAspectRatio
            Pair(newWidth, newHeight)
        }
    }

    /**
     * Even indexes are x and odd indexes are y.
     */
    private fun applyOffset(points: FloatArray, offset: Offset): FloatArray {
        return points
            .mapIndexed { index, point -> if (index % 2 == 0) offset.x + point else offset.y + point }
            .toFloatArray()
    }

    private suspend fun animateTo(rect: Rect) {
        setTargetFrom(rect)
        // The start corners are the detected page moved into container space, so the rise begins
        // where the page was seen.
        startPoints = lastKnownPolygon.copyOf().let { applyOffset(it, coordinatesOffset) }
        bitmapMeshPaint.alpha = 255 // Image is visible

        // The page rises to the centred rectangle while the background goes from 0 through 0.5 to
        // 1.
        animateToTargetPoly(
            documentUpAnimationDuration,
            animateBackground(0f, 0.5f, 1f)
        ).apply {
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    coroutineScope.launch {
                        delay(documentPreviewAnimationDuration)
                        // targetPoints must be copied before setTargetFrom overwrites it in place;
                        // otherwise start and target would share one array and the points would
                        // not move.
                        startPoints = targetPoints.copyOf()
                        setTargetFrom(smallPreviewCoordinates)
                        delay(documentPreviewAnimationDuration)
                        // The background fades from 1 to 0, and the image holds full opacity for
                        // the first half, then fades to 0 as it shrinks.
                        animateToTargetPoly(
                            documentJinnyAnimationDuration,
                            animateBackground(1f, 0.5f, 0f),
                            animateImageAlpha(1f, 1f, 0f)
                        ).apply {
                            // Removes the image and only then reports that the preview has ended.
                            doOnEnd {
                                croppedImage.value = null
                                onPreviewEnded()
                            }
                            start()
                        }
                    }
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            })
            start()
        }
    }

    @Suppress("SameParameterValue")
    internal fun animateBackground(vararg values: Float): ValueAnimator {
        return ValueAnimator.ofFloat(*values).apply {
            addUpdateListener { animation ->
                backgroundAlpha.value = animation.animatedValue as Float
            }
        }
    }

    internal fun animateImageAlpha(vararg values: Float): ValueAnimator {
        return ValueAnimator.ofFloat(*values).apply {
            addUpdateListener { animation ->
                bitmapMeshPaint.alpha = ((animation.animatedValue as Float) * 255).toInt()
            }
        }
    }

    /**
     * Writes the rectangle's corners into the existing array in the same corner order as
     * getDefaultArray.
     */
    internal fun setTargetFrom(rect: Rect) {
        targetPoints.apply {
            this[0] = rect.left
            this[1] = rect.top

            this[2] = rect.right
            this[3] = rect.top

            this[4] = rect.right
            this[5] = rect.bottom

            this[6] = rect.left
            this[7] = rect.bottom
        }
    }

    internal fun animateToTargetPoly(duration: Long, vararg otherAnimators: ValueAnimator): AnimatorSet {
        val animator = AnimatorSet()
        // One animator per coordinate, eight in all, each moving its own entry of currentPoints
        // from start to target.
        val animators = startPoints.mapIndexed { index, start ->
            val end = targetPoints[index]
            ValueAnimator.ofFloat(start, end).apply {
                addUpdateListener {
                    currentPoints[index] = it.animatedValue as Float
                }
            }
        }

        // Played together, they share the duration and interpolator set on the AnimatorSet, so the
        // corners and fades stay in step.
        animator.playTogether(animators + otherAnimators)
        animator.apply {
            interpolator = AccelerateDecelerateInterpolator()
            this.duration = duration
        }

        return animator
    }

    @Composable
    override fun PreviewOverlay() {
        val density = LocalDensity.current

        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // The tint box covers only the camera rectangle and is anchored at the top-left of the
            // container.
            Box(
                modifier = Modifier
                    .size(
                        with(density) { cameraContainerRect.width.toDp() },
                        with(density) { cameraContainerRect.height.toDp() },
                    )
                    .background(overlayColor.copy(alpha = overlayColor.alpha * backgroundAlpha.value)),
                contentAlignment = Alignment.Center,
                content = {}
            )


            croppedImage.value?.let { image ->
                Canvas(modifier = Modifier.fillMaxSize()) {
                    val mesh = getMesh()

                    drawContext.canvas.withSave {
                        // A 1x1 mesh has four vertices, so the bitmap is stretched onto the
                        // current quadrilateral, with no per-vertex colours.
                        drawContext.canvas.nativeCanvas.drawBitmapMesh(image, 1, 1, mesh, 0, null, 0, bitmapMeshPaint)
                    }
                }
            }
        }
    }
}
