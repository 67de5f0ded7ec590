/*
 * Lists the bottom bar's background modes and serializes each one as its constant name.
 */
package io.gallero.sdk.ui_v2.common

/**
 * Visual mode of the bottom bar.
 */
enum class BottomBarMode {

    /** A solid background. */
    SOLID,

    /** A gradient background. */
    GRADIENT,

    /** The bottom bar is hidden. */
    HIDDEN;

    /**
     * @suppress
     */
    fun toJson() = name

    /**
     * valueOf needs an exact, case-sensitive name such as "GRADIENT"; anything else throws
     * IllegalArgumentException.
     */
    companion object {

        /**
         * @suppress
         */
        @JvmStatic
        fun fromJson(json: String) = BottomBarMode.valueOf(json)
    }

}
