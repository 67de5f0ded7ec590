/*
 * Default polygon and background colors for the normal, OK and auto-snap states, with hex strings
 * parsed once when the object initializes.
 */
package io.gallero.sdk.reactnative.models

import android.graphics.Color
import io.gallero.sdk.reactnative.extensions.Utils

object DocumentPolygonDefaultConfiguration {
    /**
     * Each !! throws during initialization if the parser returns null.
     */
    val DEFAULT_POLYGON_COLOR = Utils.tryToParseRGBAHexColor("#FF00004D")!!
    val DEFAULT_POLYGON_BACKGROUND_COLOR = Color.WHITE
    val DEFAULT_POLYGON_COLOR_OK = Utils.tryToParseRGBAHexColor("#00CEA6FF")!!
    val DEFAULT_POLYGON_BACKGROUND_COLOR_OK = Color.WHITE
    val DEFAULT_POLYGON_AUTO_SNAP_COLOR = Utils.tryToParseRGBAHexColor("#87F2DEFF")!!
}
