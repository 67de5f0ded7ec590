package io.gallero.sdk.barcode

/**
 * How GS1 data in a barcode is handled.
 */
enum class Gs1Handling {
    PARSE;

    fun toJson(): String = name

    companion object {
        @JvmStatic
        fun fromJson(json: String): Gs1Handling = valueOf(json)
    }
}
