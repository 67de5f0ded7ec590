/*
 * Holds the input image, the straightening parameters and any prior corner points for
 * straightening; each field has a default, and prior corners default to none.
 */
package io.gallero.sdk_wrapper.document.operations.doc_enhancer

import android.graphics.PointF
import io.gallero.sdk.documentscanner.DocumentStraighteningParameters
import io.gallero.sdk_wrapper.arguments.SBImageInput

class SBDDocumentEnhancerArgs(
    val image: SBImageInput = SBImageInput(),
    val straighteningParameters: DocumentStraighteningParameters =
        DocumentStraighteningParameters(),
    val priorCornersNormalized: List<PointF> = emptyList(),
)
