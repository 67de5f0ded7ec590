package io.gallero.sdk.ui_v2.document.components.camera

import android.graphics.PointF
import androidx.dynamicanimation.animation.FloatPropertyCompat
import androidx.dynamicanimation.animation.SpringAnimation
import io.gallero.sdk.util.view.PolygonViewHelper

/**
 * The document polygon on the AR overlay: the detected corners (normalized), the points drawn now
 * (view pixels, x, y pairs), which the spring [animators] move towards [animationPoints], and its
 * two styles.
 */
internal class PolygonElement(style: PolygonStyle) {
    var polygon: List<PointF> = emptyList()
    var okStyle: PolygonStyle = style
    var notOkStyle: PolygonStyle = style
    var shouldDrawPolygon = false
    var shouldHighlight = false
    val points: FloatArray = PolygonViewHelper.resultPolygonArray()
    val animationPoints: FloatArray = PolygonViewHelper.resultPolygonArray()
    var animators: List<SpringAnimation> = emptyList()

    fun resetPoints() {
        points.fill(0f)
        animationPoints.fill(0f)
    }
}

/** The [index]-th coordinate of a [PolygonElement]'s drawn points, as a spring animates it. */
internal class PolyPointWrapper(private val index: Int) : FloatPropertyCompat<PolygonElement>("point$index") {
    override fun getValue(element: PolygonElement) = element.points[index]

    override fun setValue(element: PolygonElement, value: Float) {
        element.points[index] = value
    }
}
