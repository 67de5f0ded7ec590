package io.gallero.sdk.barcode

/**
 * How hard a 2D barcode is decoded.
 */
enum class TwoDDecodingMode {
    HIGH_EFFORT;

    fun toJson(): String = name

    companion object {
        @JvmStatic
        fun fromJson(json: String): TwoDDecodingMode = valueOf(json)
    }
}
