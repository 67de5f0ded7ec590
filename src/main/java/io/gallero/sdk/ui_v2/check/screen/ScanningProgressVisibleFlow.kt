package io.gallero.sdk.ui_v2.check.screen

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Flow of whether the scanning progress is visible, derived from the scanning states of [upstream]. */
public class ScanningProgressVisibleFlow(
    private val upstream: Flow<*>,
    private val model: BaseCheckScannerViewModel,
) : Flow<Boolean> {
  /**
   * Each collect starts a fresh collection of upstream with a new collector, so nothing is shared
   * between collectors.
   */
  public override suspend fun collect(collector: FlowCollector<Boolean>) {
    upstream.collect(ScanningProgressVisibleCollector(collector, model))
  }
}
