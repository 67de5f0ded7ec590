/*
 * Adapts an upstream auto-snapping flow into polygon visibility flags, giving each collection a
 * fresh PolygonVisibleCollector bound to the view model.
 */
package io.gallero.sdk.ui_v2.document.screen.camera

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class PolygonVisibleFlow(private val upstream: Flow<*>, private val viewModel: DocumentCameraViewModel) : Flow<Boolean?> {
    override suspend fun collect(collector: FlowCollector<Boolean?>) =
        upstream.collect(PolygonVisibleCollector(collector, viewModel))
}
