/*
 * Describes edits to a page: rotation, a polygon of points, filters and straightening parameters.
 */
package io.gallero.sdk_wrapper.document.operations.document

import android.graphics.PointF
import io.gallero.sdk.documentscanner.DocumentStraighteningParameters
import io.gallero.sdk.image.ImageRotation
import io.gallero.sdk.imageprocessing.ParametricFilter

/**
 * Rotation defaults to ImageRotation.NONE, and the other three fields default to null.
 */
data class SBDModifyPageOptions(
    val rotation: ImageRotation = ImageRotation.NONE,
    val polygon: List<PointF>? = null,
    val filters: List<ParametricFilter>? = null,
    val straighteningParameters: DocumentStraighteningParameters? = null
)
