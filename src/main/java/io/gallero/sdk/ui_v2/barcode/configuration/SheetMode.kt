package io.gallero.sdk.ui_v2.barcode.configuration

/**
 * Determines if the Sheet is hidden or shown.
 */
enum class SheetMode {
    /**
     * The sheet is converted to a hidden button. This button can then be clicked to view a list of all scanned barcodes.
     */
    BUTTON,
    /**
     * The sheet is visible at the top of the screen with the option to expand or hide the sheet. The number of detected barcodes
     * is visible in the sheet header.
     */
    COLLAPSED_SHEET;
    /**
     * String representation of this object.
     */
    fun toJson() = name

    /**
     * fromJson is case-sensitive and throws IllegalArgumentException on unknown names. For
     * example, "button" fails while "BUTTON" succeeds.
     */
    companion object {
        /**
         * Creates an object from the given json string.
         * Note that String values are case-sensitive and should exactly match the options.
         * @param json The json string.
         */
        @JvmStatic
        fun fromJson(json: String) = SheetMode.valueOf(json)
    }
}
