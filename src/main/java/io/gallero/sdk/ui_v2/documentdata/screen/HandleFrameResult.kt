/*
 * Routes one frame's extraction result by status: accumulate, submit, or treat as nothing found,
 * with a missing document always falling back to nothingFound.
 */
package io.gallero.sdk.ui_v2.documentdata.screen

import io.gallero.sdk.documentdata.DocumentDataExtractionResult
import io.gallero.sdk.documentdata.DocumentDataExtractionStatus

internal suspend fun BaseDocumentDataExtractorViewModel.handleFrameResult(data: DocumentDataExtractionResult) {
    // Unconfirmed, unacceptable and unknown documents are accumulated rather than submitted
    // directly.
    when (data.status) {
        DocumentDataExtractionStatus.ERROR_UNACCEPTABLE_DOCUMENT,
        DocumentDataExtractionStatus.ERROR_UNKNOWN_DOCUMENT,
        DocumentDataExtractionStatus.OK_BUT_NOT_CONFIRMED -> {
            if (data.document != null) {
                processAccumulationResult(data)
            } else {
                nothingFound(data)
            }
        }

        DocumentDataExtractionStatus.OK_BUT_INVALID_DOCUMENT,
        DocumentDataExtractionStatus.OK -> {
            // Both timers are cleared before the null check, so an OK frame without a document
            // still resets them and then reaches nothingFound.
            accumulationTimerStarted = null
            documentNotFoundTimerStarted = null
            if (data.document != null) {
                submitResult(data)
            } else {
                nothingFound(data)
            }
        }

        DocumentDataExtractionStatus.ERROR_BAD_CROP,
        DocumentDataExtractionStatus.SCANNING_IN_PROGRESS_STILL_FOCUSING,
        DocumentDataExtractionStatus.ERROR_NOTHING_FOUND -> {
            nothingFound(data)
        }
    }
}
