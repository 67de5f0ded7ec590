package io.gallero.sdk.check

/**
 * Status of the magnetic ink (MICR) line read from a check.
 */
enum class CheckMagneticInkStripScanningStatus {
    SUCCESS,
    INCOMPLETE_VALIDATION,
    ERROR_NOTHING_FOUND;

    fun toJson(): String = name

    companion object {
        @JvmStatic
        fun fromJson(json: String): CheckMagneticInkStripScanningStatus = valueOf(json)
    }
}
