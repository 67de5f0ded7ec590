package io.gallero.sdk.ui_v2.common

/**
 * Different visibility modes for the navigation bar
 */
enum class NavigationBarMode {
    /**
     * Navigation bar is configured for dark background
     */
    DARK,

    /**
     * Navigation bar is configured for light background
     */
    LIGHT,

    /**
     * Navigation bar is hidden
     */
    HIDDEN;

    /**
     * valueOf matches case-sensitively and throws IllegalArgumentException on any unknown name.
     */
    companion object {
        @JvmStatic
        fun fromJson(json: String): NavigationBarMode
                = valueOf(json)
    }

    /**
     * The constant name is the serialized form, so renaming a constant breaks JSON written before.
     */
    fun toJson(): String
            = name
}
