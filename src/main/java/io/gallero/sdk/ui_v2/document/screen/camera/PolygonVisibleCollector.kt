/*
 * Turns each auto-snapping flag into whether the document polygon should be shown, based on the
 * view model's polygon visibility setting.
 */
package io.gallero.sdk.ui_v2.document.screen.camera

import io.gallero.sdk.ui_v2.document.configuration.UserGuidanceVisibility
import kotlinx.coroutines.flow.FlowCollector

internal class PolygonVisibleCollector<T>(private val collector: FlowCollector<Boolean?>, private val viewModel: DocumentCameraViewModel) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Upstream must emit Booleans; any other value makes this cast throw.
        val autoSnappingEnabled = value as Boolean
        // Config is read on every emission, so a changed setting applies from the next value; any
        // visibility other than the two checked yields false.
        val polygon = viewModel.config.polygon
        // Polygon is shown when always enabled, or in auto-capture-only mode while auto-snapping is on
        collector.emit(if (polygon.visibility === UserGuidanceVisibility.ENABLED) true else {
            autoSnappingEnabled && polygon.visibility === UserGuidanceVisibility.AUTO_CAPTURE_ONLY
        })
    }
}
