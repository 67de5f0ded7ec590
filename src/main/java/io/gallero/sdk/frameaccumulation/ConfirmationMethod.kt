/*
 * Names two corner-confirmation modes and serializes each one as its constant name.
 */
package io.gallero.sdk.frameaccumulation

/**
 * Available methods of how a page should be confirmed.
 */
enum class ConfirmationMethod {

    /**
     * Corners of all frames should be equal within the configurable tolerance
     */
    EXACT,

    /**
     * Corners should be equal position of corner attached to that frame
     */
    INTERPOLATE;

    fun toJson() = name
    companion object {
        /**
         * valueOf throws IllegalArgumentException for any string other than exactly EXACT or
         * INTERPOLATE.
         */
        @JvmStatic fun fromJson(json: String) = valueOf(json)
    }
}
