package io.gallero.sdk.documentscanner

import io.gallero.sdk.geometry.AspectRatio

/**
 * What a detected document must meet to be accepted: the lowest angle, size and aspect ratio
 * scores, the lowest brightness, the aspect ratios asked for (none: any), and how documents in
 * another orientation or partly out of view are taken.
 */
data class DocumentScannerParameters(
    var acceptedAngleScore: Double = 75.0,
    var acceptedSizeScore: Double = 80.0,
    var acceptedBrightnessThreshold: Int = 0,
    var acceptedAspectRatioScore: Double = 85.0,
    var aspectRatios: List<AspectRatio> = emptyList(),
    var ignoreOrientationMismatch: Boolean = false,
    var partiallyVisibleDocumentConfiguration: PartiallyVisibleDocumentConfiguration = PartiallyVisibleDocumentConfiguration()
)
