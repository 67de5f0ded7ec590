/*
 * Groups polygon drawing options: flags, corner radius, stroke width and colors.
 */
package io.gallero.sdk.ui_v2.vin.components

import androidx.compose.ui.graphics.Color

data class PolygonStyle(
    var drawPolygon: Boolean,
    val useFill: Boolean,
    val cornerRadius: Float,
    val strokeWidth: Float,
    val strokeColor: Color,
    val fillColor: Color,
    val shouldDrawShadows: Boolean
)
