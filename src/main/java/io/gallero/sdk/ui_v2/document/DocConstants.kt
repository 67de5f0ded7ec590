/*
 * Holds shared constants: animation durations in milliseconds, a draft document UUID marker string
 * and the maximum zoom scale.
 */
package io.gallero.sdk.ui_v2.document

object DocConstants {
    const val transitionAnimationDurationMs = 400
    const val previewPageZoomBackgroundAnimationDurationMs = 350
    const val croppingProgressAlphaAnimationDurationMs = 250
    const val reviewRotationAnimationDurationMs = 275L

    const val DRAFT_DOCUMENT_UUID = "_draft_document_uuid_"

    const val maxZoomScale = 18f
}
