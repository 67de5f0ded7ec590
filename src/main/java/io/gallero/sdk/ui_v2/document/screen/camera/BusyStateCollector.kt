/*
 * Maps scanning states to a busy flag for downstream collectors.
 */
package io.gallero.sdk.ui_v2.document.screen.camera

import kotlinx.coroutines.flow.FlowCollector

internal class BusyStateCollector<T>(private val collector: FlowCollector<Boolean?>) : FlowCollector<T> {
    /**
     * Each value is cast to ScanningState, so any other type throws; the flag is true only for
     * QualityAnalyze or Saving.
     */
    override suspend fun emit(value: T) =
        collector.emit((value as ScanningState).let { it is QualityAnalyze || it is Saving })
}
