package io.gallero.sdk.ui_v2.document.configuration

/**
 * Represents the prioritization of photo quality or capture speed.
 */
enum class CapturePhotoQualityPrioritization {
    /**
     * Speed has priority.
     */
    SPEED,
    /**
     * A balance between quality and speed of the image capture.
     */
    BALANCED,
    /**
     * High quality has priority.
     */
    QUALITY;

    fun toJson(): String = name

    companion object {
        @JvmStatic
        fun fromJson(json: String) = valueOf(json)
    }
}
