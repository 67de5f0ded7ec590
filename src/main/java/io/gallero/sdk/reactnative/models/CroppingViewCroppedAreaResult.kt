/*
 * Carries a cropping view's result: polygon points, rotation and source image reference.
 */
package io.gallero.sdk.reactnative.models

import android.graphics.PointF
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.image.ImageRotation

data class CroppingViewCroppedAreaResult(
    val polygon: List<PointF>,
    val rotation: ImageRotation,
    val sourceImage: ImageRef,
)
