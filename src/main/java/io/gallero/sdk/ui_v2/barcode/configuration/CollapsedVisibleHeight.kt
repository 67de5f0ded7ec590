package io.gallero.sdk.ui_v2.barcode.configuration

/**
 * The JSON form is the constant name, and valueOf is case-sensitive. Renaming a constant makes
 * previously stored values fail in fromJson.
 */
enum class CollapsedVisibleHeight {
    SMALL,  // Small height for collapsed state
    LARGE;  // Large height for collapsed state

    /**
     * Converts the [CollapsedVisibleHeight] enum to its JSON representation.
     *
     * The enum's name is used as the value in the JSON string.
     *
     * @return The name of the enum instance.
     */
    fun toJson(): String = name

    companion object {

        /**
         * Converts the provided JSON string into a [CollapsedVisibleHeight] enum instance.
         *
         * The JSON string is expected to be the name of an enum constant associated with this enum class.
         * If the string does not match any of the enums's constant names, an [IllegalArgumentException] is thrown.
         *
         * @param json The JSON string representing the enum name. This should match exactly one of the enum constants' names.
         * @return The enum instance corresponding to the json.
         * @throws IllegalArgumentException if the provided string does not match any enum constant names.
         */
        @JvmStatic
        fun fromJson(json: String): CollapsedVisibleHeight = valueOf(json)
    }
}
