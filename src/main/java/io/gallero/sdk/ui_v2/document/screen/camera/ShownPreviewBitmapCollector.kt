package io.gallero.sdk.ui_v2.document.screen.camera

import kotlinx.coroutines.flow.FlowCollector

internal class ShownPreviewBitmapCollector<T>(private val collector: FlowCollector<PreviewBitmap?>) : FlowCollector<T> {
    /**
     * The preview while a result is shown; null for any other value.
     */
    override suspend fun emit(value: T) =
        collector.emit((value as? ShowResult)?.previewBitmap)
}
