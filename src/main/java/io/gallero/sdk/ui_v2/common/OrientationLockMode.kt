package io.gallero.sdk.ui_v2.common

/**
 * Orientation lock mode for the capturing screen
 */
enum class OrientationLockMode {

    /**
     * No orientation lock
     */
    NONE,

    /**
     * Lock capturing screen orientation to portrait
     */
    PORTRAIT,

    /**
     * Lock capturing screen orientation to landscape
     */
    LANDSCAPE;

    /**
     * valueOf matches case-sensitively and throws IllegalArgumentException for unknown names.
     */
    companion object {
        @JvmStatic
        fun fromJson(json: String): OrientationLockMode
                = valueOf(json)
    }

    /**
     * Serializes the constant name, so renaming a constant breaks existing JSON.
     */
    fun toJson(): String
            = name
}
