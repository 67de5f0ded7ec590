package io.gallero.sdk.image

import kotlin.jvm.JvmStatic

enum class CanvasColor {
    /**
     * [WHITE] the white color.
     */
    WHITE,

    /**
     * [BLACK] a black color.
     */
    BLACK;

    fun toJson(): String = name

    companion object {
        /**
         * The match is exact and case-sensitive, and an unknown name throws
         * IllegalArgumentException.
         */
        @JvmStatic
        fun fromJson(json: String): CanvasColor = enumValueOf(json)
    }
}
