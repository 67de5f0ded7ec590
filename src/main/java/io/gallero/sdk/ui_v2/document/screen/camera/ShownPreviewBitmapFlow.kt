/*
 * Wraps an upstream flow so each collection passes its values through ShownPreviewBitmapCollector,
 * yielding nullable PreviewBitmap values.
 */
package io.gallero.sdk.ui_v2.document.screen.camera

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ShownPreviewBitmapFlow(private val upstream: Flow<*>) : Flow<PreviewBitmap?> {
    override suspend fun collect(collector: FlowCollector<PreviewBitmap?>) =
        upstream.collect(ShownPreviewBitmapCollector(collector))
}
