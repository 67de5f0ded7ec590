/*
 * Sets where a barcode item's info is placed. The JSON form is the constant's name, and fromJson
 * throws on an unknown name.
 */
package io.gallero.sdk.ui_v2.barcode.configuration

enum class BarcodeItemInfoPosition {


    DISABLED,

    STACKED,

    BELOW,

    ABOVE;

    fun toJson(): String {
        return name
    }

    companion object {
        @JvmStatic
        fun fromJson(json: String): BarcodeItemInfoPosition {
            return BarcodeItemInfoPosition.valueOf(json)
        }
    }
}
