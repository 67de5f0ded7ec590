/*
 * Turns each scanning state from an upstream flow into a Boolean for whether the scanning progress
 * is shown, and emits one value per state to the downstream collector that
 * ScanningProgressVisibleFlow supplies.
 */
package io.gallero.sdk.ui_v2.check.screen

import io.gallero.sdk.documentscanner.DocumentDetectionStatus
import io.gallero.sdk.ui_v2.check.screen.BaseCheckScannerViewModel.CheckScanningState

import kotlinx.coroutines.flow.FlowCollector

/** Maps each scanning state to whether the scanning progress should be shown. */
public class ScanningProgressVisibleCollector(
    private val downstream: FlowCollector<Boolean>,
    private val model: BaseCheckScannerViewModel,
) : FlowCollector<Any?> {
  public override suspend fun emit(value: Any?) {
    var currentState: CheckScanningState = (value as CheckScanningState)
    var visible = false
    if (currentState is CheckScanningState.Scanning) {
      // During Scanning the status test is the opposite of the example overlay's: progress shows
      // once the status is neither ERROR_NOTHING_DETECTED nor NOT_ACQUIRED, and only if enabled.
      visible = (currentState.detectionStatus!=DocumentDetectionStatus.ERROR_NOTHING_DETECTED &&
          currentState.detectionStatus!=DocumentDetectionStatus.NOT_ACQUIRED) && model.configuration.scanningProgress.enabled
    }
    else {
      // Outside Scanning it shows only in Processing or Capturing, so Initial yields false even
      // when progress is enabled.
      visible = model.configuration.scanningProgress.enabled && (currentState is CheckScanningState.Processing || currentState is
          CheckScanningState.Capturing)
    }
    downstream.emit(visible)
  }
}
