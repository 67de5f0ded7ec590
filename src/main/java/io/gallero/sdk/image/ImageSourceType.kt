/*
 * Kinds of image origin, serialized as exact constant names; fromJson throws
 * IllegalArgumentException for unknown strings.
 */
package io.gallero.sdk.image

enum class ImageSourceType {
    API,

    PLATFORM_IMAGE,

    CAMERA,

    FILE,

    BUFFER,

    OTHER;

    fun toJson(): String {
        return  name
    }

    companion object {
        @JvmStatic
        fun fromJson(json: String): ImageSourceType {
            return  valueOf(json)
        }
    }

}
