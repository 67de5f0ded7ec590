package io.gallero.sdk.ui_v2.barcode.components.ar_tracking

import android.graphics.PointF
import androidx.compose.ui.graphics.Color
import androidx.dynamicanimation.animation.SpringAnimation
import io.gallero.sdk.barcode.BarcodeItem

/**
 * A barcode on the AR overlay: its data, its polygon (normalized) and the points drawn now, which
 * the spring animators move towards [animationPoints].
 */
data class BarcodeElement<T>(
    val barcodeItem: BarcodeItem,
    var data: T?,
    val points: FloatArray,
    val polygon: List<PointF>,
    val animationPoints: FloatArray,
    var animators: List<SpringAnimation>,
    var shouldHighlight: Boolean,
    var shouldDrawPolygon: Boolean,
    var polygonStyle: BarcodePolygonStyle,
)

/** How a barcode's polygon is drawn, when it is highlighted and when it is not. */
data class BarcodePolygonStyle(
    val drawPolygon: Boolean,
    val useFill: Boolean,
    val useFillHighlighted: Boolean,
    val cornerRadius: Float,
    val strokeWidth: Float,
    val cornerHighlightedRadius: Float,
    val strokeHighlightedWidth: Float,
    val strokeColor: Color,
    val strokeHighlightedColor: Color,
    val fillColor: Color,
    val fillHighlightedColor: Color,
    val showAnimatedFrame: Boolean,
)
