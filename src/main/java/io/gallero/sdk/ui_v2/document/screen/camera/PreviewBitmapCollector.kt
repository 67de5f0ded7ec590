/*
 * Maps each scanning state to a preview bitmap: ShowResult emits its bitmap, every other state
 * emits null.
 */
package io.gallero.sdk.ui_v2.document.screen.camera

import kotlinx.coroutines.flow.FlowCollector

class PreviewBitmapCollector<T>(
    private val collector: FlowCollector<PreviewBitmap?>
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        // T must really be ScanningState; any other value throws ClassCastException.
        val state = value as ScanningState
        val previewBitmap = (state as? ShowResult)?.previewBitmap
        collector.emit(previewBitmap)
    }
}
