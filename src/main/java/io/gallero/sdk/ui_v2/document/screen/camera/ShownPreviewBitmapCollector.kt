package io.gallero.sdk.ui_v2.document.screen.camera

import kotlinx.coroutines.flow.FlowCollector

internal class ShownPreviewBitmapCollector<T>(private val collector: FlowCollector<PreviewBitmap?>) : FlowCollector<T> {
    /**
     * Values must be ScanningState, or the cast throws; the preview only while a result is shown.
     */
    override suspend fun emit(value: T) =
        collector.emit((value as? ShowResult)?.previewBitmap)
}
