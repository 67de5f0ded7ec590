/*
 * Quality-versus-speed choices for photo capture, serialized as their constant names.
 */
package io.gallero.sdk.ui_v2.common.camera

enum class CapturePhotoQualityPrioritization {
    SPEED,
    BALANCED,
    QUALITY;

    fun toJson(): String {
        return name
    }

    companion object {
        @JvmStatic
        fun fromJson(json: String): CapturePhotoQualityPrioritization {
            return `CapturePhotoQualityPrioritization`.valueOf(json)
        }
    }
}
