/*
 * Holds the crop polygon, detection status, guide line segments, rotation and polygon type as
 * MutableStateFlows for observers to collect. onPolygonChanged writes the polygon, status and type
 * together, and reset goes through it with the full-image polygon.
 */
package io.gallero.sdk.ui_v2.document.screen.crop

import android.graphics.PointF

import io.gallero.sdk.docprocessing.Page
import io.gallero.sdk.documentscanner.DocumentDetectionStatus
import io.gallero.sdk.geometry.LineSegmentFloat
import io.gallero.sdk.util.PolygonHelper
import io.gallero.sdk.util.isDefault

import kotlinx.coroutines.flow.MutableStateFlow

class CroppingState(initialPolygon: List<PointF> = PolygonHelper.getFullPolygon(), defaultRotation: Int = 0) {

    /**
     * Takes only the page's polygon, so rotation stays at zero.
     */
    constructor(page: Page) : this(page.polygon)

    val polygon = MutableStateFlow<List<PointF>>(initialPolygon)
    val documentDetectionStatus = MutableStateFlow<DocumentDetectionStatus?>(null)
    val verticalLines = MutableStateFlow<List<LineSegmentFloat>>(listOf())
    val horizontalLines = MutableStateFlow<List<LineSegmentFloat>>(listOf())
    val rotation = MutableStateFlow(defaultRotation)


    /**
     * Derived once from the starting polygon; later values come from onPolygonChanged.
     */
    val polygonType = MutableStateFlow(detectPolygonType(initialPolygon))

    fun onPolygonChanged(
        polygon: List<PointF>,
        documentDetectionStatus: DocumentDetectionStatus? = null,
        changeType: PolygonType = PolygonType.FREE_FORM,
    ) {
        // Copies into a new list, though the PointF objects stay shared with the caller.
        this.polygon.value = polygon.map { it }
        // Status survives only DETECTION changes; RESET and FREE_FORM clear it.
        this.documentDetectionStatus.value =
            if (changeType == PolygonType.DETECTION) documentDetectionStatus else null
        polygonType.value = changeType
    }


    fun rotateCW() {
        val realTargetRotation = rotation.value + 90
        // Worked: 0 gives 90, 90 gives 180, 270 gives 360 unwrapped, 360 gives 90, and -90 gives
        // 0.
        if (rotation.value <= 0 || realTargetRotation > 360) {
            rotation.value = realTargetRotation % 360
        } else {
            rotation.value = realTargetRotation
        }
    }

    fun reset() {
        onPolygonChanged(PolygonHelper.getFullPolygon(), null, PolygonType.RESET)
    }

    /** The full image's polygon counts as reset; any other starts as the user's own. */
    private fun detectPolygonType(polygon: List<PointF>): PolygonType =
        if (polygon.isDefault()) PolygonType.RESET else PolygonType.FREE_FORM

    enum class PolygonType {
        DETECTION, RESET, FREE_FORM
    }
}
