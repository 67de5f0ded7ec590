package io.gallero.sdk.ui_v2.common.components

import android.graphics.PointF

/**
 * The word boxes the overlay draws: their normalized [polygons], the view points made from them
 * (x, y pairs, one array a box) and the style they are drawn in (each screen's own [S]).
 */
class PolygonElement<S>(var polygonStyle: S) {
    var polygons: List<List<PointF>> = emptyList()
    var points: List<FloatArray> = emptyList()
    var shouldDrawPolygon = false

    fun resetPoints() {
        points = emptyList()
    }
}
