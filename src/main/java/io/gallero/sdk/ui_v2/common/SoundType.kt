/*
 * Lists the beep sounds, serialized by constant name; fromJson throws IllegalArgumentException for
 * any other string, including different letter case.
 */
package io.gallero.sdk.ui_v2.common

import kotlin.jvm.JvmStatic

enum class SoundType {
    MODERN_BEEP,
    CLASSIC_BEEP;

    fun toJson(): String =
        name

    companion object {
        @JvmStatic
        fun fromJson(json: String): SoundType =
            valueOf(json)
    }
}
