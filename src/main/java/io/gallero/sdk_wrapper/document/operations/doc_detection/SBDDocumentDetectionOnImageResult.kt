/*
 * Holds an image file URI, a list of outline points, and a detection status.
 */
package io.gallero.sdk_wrapper.document.operations.doc_detection

import android.graphics.PointF

import io.gallero.sdk.documentscanner.DocumentDetectionStatus

data class SBDDocumentDetectionOnImageResult(
    val documentImageFileUri: String,
    val polygon: List<PointF>,
    val detectionResult: DocumentDetectionStatus
)
