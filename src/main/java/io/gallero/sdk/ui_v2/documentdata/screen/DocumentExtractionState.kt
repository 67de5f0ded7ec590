package io.gallero.sdk.ui_v2.documentdata.screen

import io.gallero.sdk.documentdata.DocumentDataExtractionResult
import io.gallero.sdk.documentdata.DocumentDataExtractionStatus
import io.gallero.sdk.documentscanner.DocumentDetectionStatus

/**
 * Steps of the screen. Initial and Scanning run the live loop; the errors stop it behind their
 * alert; Success shows the overlay, then submits its result.
 */
sealed interface DocumentExtractionState {
    data object Initial : DocumentExtractionState

    data class Scanning(
        val detectionStatus: DocumentDetectionStatus,
        val extractionStatus: DocumentDataExtractionStatus,
    ) : DocumentExtractionState

    /** A plain class, so every success is a new value of the steps even when results are equal. */
    class Success(val result: DocumentDataExtractionResult) : DocumentExtractionState

    data object ErrorNoDocument : DocumentExtractionState
    data object ErrorUnacceptable : DocumentExtractionState
    data object ErrorUnknown : DocumentExtractionState
    data object ErrorTooLong : DocumentExtractionState
}
