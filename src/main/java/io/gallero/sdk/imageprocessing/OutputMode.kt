package io.gallero.sdk.imageprocessing

enum class OutputMode {
    /** Every pixel is black or white. */
    BINARY;

    fun toJson(): String = name

    companion object {
        @JvmStatic
        fun fromJson(json: String): OutputMode = valueOf(json)
    }
}
