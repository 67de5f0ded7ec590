/*
 * Four rotation settings, serialized as their exact constant names; fromJson throws
 * IllegalArgumentException for other strings.
 */
package io.gallero.sdk.image

enum class ImageRotation {
    NONE,

    CLOCKWISE_90,

    CLOCKWISE_180,

    COUNTERCLOCKWISE_90;

    fun toJson(): String {
        return  name
    }

    companion object {
        @JvmStatic
        fun fromJson(json: String): ImageRotation {
            return  valueOf(json)
        }
    }

}
