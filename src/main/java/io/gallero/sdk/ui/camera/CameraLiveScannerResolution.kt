package io.gallero.sdk.ui.camera

/** The resolution of the frames the camera hands to live scanners: the camera's choice, or Full HD. */
enum class CameraLiveScannerResolution {
    AUTO,
    FULL_HD;

    fun toJson(): String = name

    companion object {
        @JvmStatic
        fun fromJson(json: String): CameraLiveScannerResolution = valueOf(json)
    }
}
