package io.gallero.sdk.image

import kotlin.jvm.JvmStatic

enum class ColorConversion {
    /**
     * [GRAY] Buffer holds gray-scaled data.
     */
    GRAY,

    /**
     * [COLOR] Buffer holds a color data.
     */
    COLOR,

    /**
     * [ANY_COLOR] Buffer holds any color data (a conversion is allowed).
     */
    ANY_COLOR,

    /**
     * [UNCHANGED] Buffer holds an unchanged pixel data.
     */
    UNCHANGED;

    /**
     * The serialized value is the constant name. Parcels also store the name, so renaming a
     * constant breaks both formats.
     */
    fun toJson(): String = name

    companion object {
        /**
         * An unmatched or differently cased string throws IllegalArgumentException.
         */
        @JvmStatic
        fun fromJson(json: String): ColorConversion = enumValueOf(json)
    }
}
