/*
 * Parses colour strings and camera module names received from JavaScript.
 */
package io.gallero.sdk.reactnative.extensions

import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.ui_v2.common.GalleroColor

object Utils {
    /**
     * Returns null whenever GalleroColor throws, so callers can leave a setting unchanged when the
     * string is not a valid colour.
     */
    fun tryToParseRGBAHexColor(colorString : String) : Int? {
        try {
            return GalleroColor(colorString, false).toAndroid()
        } catch (e : Exception) {
            return null
        }
    }

    fun cameraModuleFromJson(value: String): CameraModule {
        // Only the exact string "FRONT" selects the front camera; anything else, including
        // "front", gives BACK.
        if (value == "FRONT"){
            return CameraModule.FRONT
        }
        return CameraModule.BACK
    }
}
