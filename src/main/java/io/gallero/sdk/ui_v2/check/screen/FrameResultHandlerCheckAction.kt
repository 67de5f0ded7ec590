/*
 * Sorts one frame's scanning result into accepted, incomplete or nothing found. A SUCCESS status
 * is further gated by the current document detection mode, and every acceptance clears
 * accumulationTimeoutStarted before calling processResult.
 */
package io.gallero.sdk.ui_v2.check.screen

import io.gallero.sdk.check.CheckDocumentDetectionMode
import io.gallero.sdk.check.CheckMagneticInkStripScanningStatus
import io.gallero.sdk.check.CheckScanningResult
import io.gallero.sdk.documentscanner.DocumentDetectionStatus

/**
 * Handles a single frame result: a result is only accepted when the configured
 * document detection mode is satisfied, otherwise it is treated as nothing found.
 */
internal suspend fun BaseCheckScannerViewModel
  .handleFrameResultCheck(data: CheckScanningResult) {
  when (data.status) {
    CheckMagneticInkStripScanningStatus.SUCCESS -> {
      val documentDetectionConfig = checkScanner.copyCurrentConfiguration()!!
      // In crop mode, a success status alone is not enough: a frame with no cropped image counts
      // as nothing found.
      if (documentDetectionConfig.documentDetectionMode == CheckDocumentDetectionMode.DETECT_AND_CROP_DOCUMENT) {
        if (data.croppedImage != null) {
          accumulationTimeoutStarted = null
          processResult(data)
        } else {
          nothingFound(data)
        }
      } else if (documentDetectionConfig.documentDetectionMode == CheckDocumentDetectionMode.DETECT_DOCUMENT
        && data.documentDetectionResult?.status != DocumentDetectionStatus.OK
      ) {
        // In DETECT_DOCUMENT mode, a missing detection result or any status other than OK rejects
        // the frame.
        nothingFound(data)
      } else {
        // Any other mode, or DETECT_DOCUMENT with status OK, accepts the frame.
        accumulationTimeoutStarted = null
        processResult(data)
      }
    }
    CheckMagneticInkStripScanningStatus.INCOMPLETE_VALIDATION -> {
      // An incomplete validation is only processed when a check was read.
      if (data.check != null) {
        processIncompleteResult(data)
      } else {
        nothingFound(data)
      }
    }
    CheckMagneticInkStripScanningStatus.ERROR_NOTHING_FOUND -> nothingFound(data)
  }
}
