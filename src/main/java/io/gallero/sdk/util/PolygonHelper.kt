package io.gallero.sdk.util

import android.graphics.PointF
import kotlin.math.abs

/** Helpers for polygons in normalized (0..1) image coordinates. */
object PolygonHelper {

    /** The polygon covering the whole image, clockwise from the top left corner. */
    @JvmStatic
    fun getFullPolygon(): List<PointF> = listOf(PointF(0f, 0f), PointF(1f, 0f), PointF(1f, 1f), PointF(0f, 1f))

    /** Rotates normalized [polygon] clockwise by [degrees] (a multiple of 90) around the image centre. */
    @JvmStatic
    fun rotatePolygon(polygon: List<PointF>, degrees: Int): List<PointF> = polygon.map {
        when (((degrees % 360) + 360) % 360) {
            90 -> PointF(1f - it.y, it.x)
            180 -> PointF(1f - it.x, 1f - it.y)
            270 -> PointF(it.y, 1f - it.x)
            else -> PointF(it.x, it.y)
        }
    }

    /** Turns an image coordinate into a normalized one along a side of length [size]. */
    @JvmStatic
    fun imageToNormalizedCoordinates(value: Float, size: Float): Float = value / size
}

/** True when the polygon is the full image polygon. */
fun List<PointF>.isDefault(): Boolean = isSimilarWithThreshold(PolygonHelper.getFullPolygon())

/** True when both polygons have the same points in the same order, each within [threshold]. */
fun List<PointF>.isSimilarWithThreshold(other: List<PointF>, threshold: Float = 0.001f): Boolean =
    size == other.size && zip(other).all { (a, b) -> abs(a.x - b.x) <= threshold && abs(a.y - b.y) <= threshold }
