/*
 * Lists the status-bar modes, serialized by constant name; fromJson throws
 * IllegalArgumentException for any string that is not an exact constant name.
 */
package io.gallero.sdk.ui_v2.common

import kotlin.jvm.JvmStatic

enum class StatusBarMode {
    DARK,
    LIGHT,
    HIDDEN;

    fun toJson(): String =
        name

    companion object {
        @JvmStatic
        fun fromJson(json: String): StatusBarMode =
            valueOf(json)
    }
}
