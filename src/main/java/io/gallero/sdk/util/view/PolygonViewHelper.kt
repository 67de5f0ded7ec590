package io.gallero.sdk.util.view

import android.graphics.PointF
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.sqrt

/**
 * Geometry of a polygon drawn on a view: its edges and the straight lines through them.
 */
class PolygonViewHelper {

    /** The straight line a * x + b * y + c = 0 through two points. */
    class Line {
        private var a = 0.0
        private var b = 0.0
        private var c = 0.0

        fun calculateLine(pointA: PointF, pointB: PointF) {
            a = (pointB.y - pointA.y).toDouble()
            b = (pointA.x - pointB.x).toDouble()
            c = -(a * pointA.x + b * pointA.y)
        }

        fun getDistanceToPoint(point: PointF): Double {
            val norm = sqrt(a * a + b * b)
            return if (norm == 0.0) Double.MAX_VALUE else abs(a * point.x + b * point.y + c) / norm
        }

        /** The crossing point of both lines; NaN coordinates when they are parallel. */
        fun getIntersectionPoint(other: Line): PointF {
            val det = a * other.b - other.a * b
            if (det == 0.0) return PointF(Float.NaN, Float.NaN)
            return PointF(
                ((b * other.c - other.b * c) / det).toFloat(),
                ((other.a * c - a * other.c) / det).toFloat(),
            )
        }
    }

    /**
     * An edge from [pointA] to [pointB]; [pointFarA] and [pointFarB] are the other ends of the
     * neighbouring edges at [pointA] and [pointB].
     */
    class Edge {
        var pointA = PointF()
        var pointB = PointF()
        var pointFarA = PointF()
        var pointFarB = PointF()
        var isDetectedLine = false
        var prevX = 0f
        var prevY = 0f
        val edgeLine = Line()
        val lineA = Line()
        val lineB = Line()

        val isHorizontal: Boolean
            get() = abs(pointB.x - pointA.x) >= abs(pointB.y - pointA.y)

        /** The middle of the edge, where its handle is drawn. */
        fun getHandle() = PointF((pointA.x + pointB.x) / 2f, (pointA.y + pointB.y) / 2f)

        fun getAngleInDegrees() =
            Math.toDegrees(atan2((pointB.y - pointA.y).toDouble(), (pointB.x - pointA.x).toDouble())).toFloat()
    }

    private var left = 0
    private var top = 0
    private var width = 0
    private var height = 0

    /** The view's bounds in pixels, which normalized polygons are mapped into. */
    fun setLayout(left: Int, top: Int, right: Int, bottom: Int) {
        this.left = left
        this.top = top
        width = right - left
        height = bottom - top
    }

    /** Writes the normalized [polygon]'s corners as view pixels into [points], as x, y pairs. */
    fun polygonToPoints(polygon: List<PointF>, points: FloatArray) {
        polygon.take(points.size / 2).forEachIndexed { i, p ->
            points[2 * i] = left + p.x * width
            points[2 * i + 1] = top + p.y * height
        }
    }

    /** The corners ordered clockwise on the view (y down) around their centre, from the left. */
    fun sortPointsClockwise(polygon: List<PointF>): List<PointF> {
        val cx = polygon.map { it.x }.average()
        val cy = polygon.map { it.y }.average()
        return polygon.sortedBy { atan2(it.y - cy, it.x - cx) }
    }

    companion object {
        /** An array for the four corners of a polygon, as x, y pairs. */
        @JvmStatic
        fun resultPolygonArray(): FloatArray = FloatArray(8)
    }
}
