package io.gallero.sdk.ui_v2.common

/**
 * Describes the aspect ratio for the _Camera Preview_.
 */
enum class CameraPreviewAspectRatio
{
    /**
     * _4:3 aspect ratio_ for the _Camera Preview_.
     */
    RATIO_4_3,

    /**
     * _16:9 aspect ratio_ for the _Camera Preview_.
     */
    RATIO_16_9;

    companion object
    {
        @JvmStatic
        fun fromJson(json: String): CameraPreviewAspectRatio = CameraPreviewAspectRatio.valueOf(json)
    }

    fun toJson() = name
}
