package io.gallero.sdk.check

/**
 * Whether the check scanner also looks for the check's outline, and crops it.
 */
enum class CheckDocumentDetectionMode {
    DISABLED,
    DETECT_DOCUMENT,
    DETECT_AND_CROP_DOCUMENT;

    fun toJson(): String = name

    companion object {
        @JvmStatic
        fun fromJson(json: String): CheckDocumentDetectionMode = valueOf(json)
    }
}
