/*
 * Keeps optional stroke and fill colors and returns the companion defaults in place of null, so
 * reads never yield null.
 */
package io.gallero.sdk.reactnative.models

import android.graphics.Color

class PolygonStyleConfig(
    strokeColor: Int? = null,
    fillColor: Int? = null,
) {
    private var storedStrokeColor: Int? = strokeColor
    private var storedFillColor: Int? = fillColor
    var strokeColor: Int?
        get() = storedStrokeColor ?: DEFAULT_STROKE_COLOR
        set(value) {
            storedStrokeColor = value
        }
    var fillColor: Int?
        get() = storedFillColor ?: DEFAULT_FILL_COLOR
        set(value) {
            storedFillColor = value
        }

    companion object {
        val DEFAULT_STROKE_COLOR = Color.parseColor("#CC00CFA6")
        val DEFAULT_FILL_COLOR = Color.parseColor("#3300CFA6")
    }

    /**
     * Compares defaulted values, so a null color and an explicit default color are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PolygonStyleConfig

        if (strokeColor != other.strokeColor) return false
        if (fillColor != other.fillColor) return false

        return true
    }

    override fun hashCode(): Int {
        // Hashes the same defaulted values that equals compares.
        var result = strokeColor ?: 0
        result = 31 * result + (fillColor ?: 0)
        return result
    }
}
