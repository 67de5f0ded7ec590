/*
 * Groups polygon drawing settings: on/off, fill, corner radius, stroke, colors and shadows; only
 * drawPolygon is reassignable.
 */
package io.gallero.sdk.ui_v2.textpattern.components

import androidx.compose.ui.graphics.Color

data class PolygonStyle(
    var drawPolygon: Boolean,
    val useFill: Boolean,
    val cornerRadius: Float,
    val strokeWidth: Float,
    val strokeColor: Color,
    val fillColor: Color,
    val shouldDrawShadows: Boolean,
)
