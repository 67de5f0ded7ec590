package io.gallero.sdk.ui_v2.common

/** Which of the device's cameras a screen uses. */
enum class CameraModule {
    FRONT,
    BACK,
    BACK_WIDEST;

    fun toJson(): String = name

    companion object {
        @JvmStatic
        fun fromJson(json: String): CameraModule = valueOf(json)
    }
}
