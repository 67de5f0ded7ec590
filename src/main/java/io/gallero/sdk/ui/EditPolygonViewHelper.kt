package io.gallero.sdk.ui

import android.graphics.PointF
import io.gallero.sdk.geometry.LineSegmentFloat

/**
 * Maps between normalized polygon coordinates (0..1 of the image) and drawing coordinates
 * (pixels of the image as it is shown).
 */
class EditPolygonViewHelper {
    private var imageWidth = 0
    private var imageHeight = 0

    fun setImageSize(width: Int, height: Int) {
        imageWidth = width
        imageHeight = height
    }

    /** Writes [polygon] in drawing coordinates into the points of [drawingPolygon]. */
    fun getDrawingPolygon(polygon: List<PointF>, drawingPolygon: List<PointF>) {
        for (i in 0 until minOf(polygon.size, drawingPolygon.size)) {
            drawingPolygon[i].set(polygon[i].x * imageWidth, polygon[i].y * imageHeight)
        }
    }

    /** Writes [drawingPolygon] in normalized coordinates into the points of [polygon]. */
    fun getPolygonFromDrawingPolygon(drawingPolygon: List<PointF>, polygon: List<PointF>) {
        if (imageWidth <= 0 || imageHeight <= 0) return
        for (i in 0 until minOf(polygon.size, drawingPolygon.size)) {
            polygon[i].set(drawingPolygon[i].x / imageWidth, drawingPolygon[i].y / imageHeight)
        }
    }

    /** Scales the normalized [lines] to drawing coordinates in place and returns them. */
    fun scaleLines(lines: List<LineSegmentFloat>): List<LineSegmentFloat> {
        for (line in lines) {
            line.start.set(line.start.x * imageWidth, line.start.y * imageHeight)
            line.end.set(line.end.x * imageWidth, line.end.y * imageHeight)
        }
        return lines
    }
}
