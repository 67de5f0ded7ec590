/*
 * Turns each scanning state from an upstream flow into a Boolean telling the UI whether to show
 * the example overlay, and forwards it to a downstream collector. ExampleOverlayVisibleFlow wraps
 * its upstream with this collector, so one Boolean goes out per state received.
 */
package io.gallero.sdk.ui_v2.check.screen

import io.gallero.sdk.documentscanner.DocumentDetectionStatus
import io.gallero.sdk.ui_v2.check.screen.BaseCheckScannerViewModel.CheckScanningState

import kotlinx.coroutines.flow.FlowCollector

/** Maps each scanning state to whether the example overlay should be shown. */
public class ExampleOverlayVisibleCollector(
    private val downstream: FlowCollector<Boolean>,
    private val model: BaseCheckScannerViewModel,
) : FlowCollector<Any?> {
  public override suspend fun emit(value: Any?) {
    // The cast throws ClassCastException for any value that is not a CheckScanningState.
    var currentState: CheckScanningState = (value as CheckScanningState)
    var visible = false
    if (currentState is CheckScanningState.Scanning) {
      // While scanning, the overlay shows only if the configuration enables it and the status is
      // ERROR_NOTHING_DETECTED or NOT_ACQUIRED.
      visible =
          model.configuration.exampleOverlayVisible && (currentState.detectionStatus ==
              DocumentDetectionStatus.ERROR_NOTHING_DETECTED || currentState.detectionStatus==DocumentDetectionStatus.NOT_ACQUIRED)
    }
    else {
      // In Initial it follows the configuration flag, and every other state hides it.
      visible = if (currentState is CheckScanningState.Initial) model.configuration.exampleOverlayVisible else false
    }
    downstream.emit(visible)
  }
}
