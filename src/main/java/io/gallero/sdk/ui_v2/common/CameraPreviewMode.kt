package io.gallero.sdk.ui_v2.common

/**
 * Describes the modes how the _Camera Preview_ is displayed.
 */
enum class CameraPreviewMode
{
    /**
     * The _Camera Preview_ will fit into _Camera View_.
     */
    FIT_IN,

    /**
     * The _Camera Preview_ will fill the _Camera View_.
     */
    FILL_IN;

    companion object
    {
        @JvmStatic
        fun fromJson(json: String): CameraPreviewMode = CameraPreviewMode.valueOf(json)
    }

    fun toJson() = name
}
