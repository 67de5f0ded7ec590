/*
 * Wraps a stream of scanning states so that each collect runs the upstream through a
 * CheckErrorDialogCollector, giving one dialog handler or null for every state.
 */
package io.gallero.sdk.ui_v2.check.screen

import io.gallero.sdk.ui_v2.check.screen.BaseCheckScannerViewModel.CheckScanningState
import io.gallero.sdk.ui_v2.common.components.GalleroDialogHandler

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * @see CheckErrorDialogCollector
 */
class CheckErrorDialogFlow(
  private val upstream: Flow<CheckScanningState>,
  private val model: BaseCheckScannerViewModel,
) : Flow<GalleroDialogHandler?> {
  override suspend fun collect(collector: FlowCollector<GalleroDialogHandler?>) {
    upstream.collect(CheckErrorDialogCollector(collector, model))
  }
}
