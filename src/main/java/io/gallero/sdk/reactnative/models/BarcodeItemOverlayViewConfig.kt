/*
 * Holds overlay styling for one barcode item as raw color strings. Each parsed property runs the
 * hex parser again on every read and gives null when the string is null or the parser returns
 * null.
 */
package io.gallero.sdk.reactnative.models

import io.gallero.sdk.reactnative.extensions.Utils

data class BarcodeItemOverlayViewConfig(
    var text: String? = null,
    var textColor: String? = null,
    var textContainerColor: String? = null,
    var polygonColor: String? = null,
    var strokeColor: String? = null,
    var refreshRate: Int = 0
) {
    companion object {
        var LOADING_TEXT: String? = null
    }

    /**
     * Declared outside the constructor, so lastBind is left out of equals, hashCode, copy and
     * toString.
     */
    var lastBind: Long = 0
        set
        get

    val textColorParsed: Int?
        get() = textColor?.let { Utils.tryToParseRGBAHexColor(it) }

    val textContainerColorParsed: Int?
        get() = textContainerColor?.let { Utils.tryToParseRGBAHexColor(it) }

    val polygonColorParsed: Int?
        get() = polygonColor?.let { Utils.tryToParseRGBAHexColor(it) }

    val strokeColorParsed: Int?
        get() = strokeColor?.let { Utils.tryToParseRGBAHexColor(it) }
}
