package io.gallero.sdk.ui_v2.document.screen

import io.gallero.common.Result
import io.gallero.sdk.documentscanner.DocumentDetectionResult
import kotlinx.coroutines.flow.FlowCollector

/**
 * A custom flow collector for document detection results that forwards the emitted values to a provided callback.
 *
 * @property documentScanningEnabled Indicates whether document scanning is enabled; results are only forwarded when enabled.
 * @property onDocumentScanningResult A callback invoked with the received [Result] containing a [DocumentDetectionResult].
 */
internal class DocumentScanningResultCollector(
  private val documentScanningEnabled: Boolean,
  private val onDocumentScanningResult: (Result<DocumentDetectionResult>) -> Unit
) : FlowCollector<Result<DocumentDetectionResult>?> {
  /**
   * Emits a [Result] that contains a [DocumentDetectionResult]. Emitted values are forwarded to the provided
   * [onDocumentScanningResult] callback if document scanning is enabled.
   *
   * @param value A [Result] wrapping the [DocumentDetectionResult] from document detection.
   */
  override suspend fun emit(value: Result<DocumentDetectionResult>?) {
    // Check if document scanning is enabled and a result is present before forwarding.
    if (documentScanningEnabled && value != null) {
      // Failed and successful Results are both forwarded unchanged. The flag is fixed at
      // construction, so switching scanning on or off needs a new collector. The callback runs
      // inside emit, so the next value waits until it returns.
      onDocumentScanningResult(value)
    }
  }
}
