package io.gallero.sdk.image

import kotlin.jvm.JvmStatic

enum class BufferLoadMode {
    /**
     * Instruct to load the data immediately.
     */
    EAGER,

    /**
     * Instruct to load the data lazily.
     */
    LAZY;

    /**
     * The constant name is the serialized form, so renaming a constant changes JSON and parcel
     * contents.
     */
    fun toJson(): String = name

    companion object {
        @JvmStatic
        fun fromJson(json: String): BufferLoadMode = enumValueOf(json)
    }
}
