package io.gallero.sdk.documentscanner

import android.graphics.PointF
import io.gallero.common.Result
import io.gallero.sdk.image.ImageRef

/** Straightens documents in images. */
interface DocumentEnhancer {
    /** Straightens the document with corners [priorCornersNormalized] (normalized, clockwise from the top left) in [image]. */
    fun straighten(
        image: ImageRef,
        parameters: DocumentStraighteningParameters,
        priorCornersNormalized: List<PointF>
    ): Result<DocumentStraighteningResult>
}
