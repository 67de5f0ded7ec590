package io.gallero.sdk.common

import kotlin.jvm.JvmStatic

enum class ImageSerializationMode {
    /**
     * Images are serialized as a reference to the image in the pool.
     */
    REFERENCE,

    /**
     * Images are serialized with their encoded data.
     */
    BUFFER;

    fun toJson(): String = name

    companion object {
        @JvmStatic
        fun fromJson(json: String): ImageSerializationMode = enumValueOf(json)
    }
}
