/*
 * Holds the success-beep settings, built from a map or a JSONObject and written back to JSON under
 * the same keys; missing keys fall back to beep enabled and MODERN_BEEP.
 */
package io.gallero.sdk.ui_v2.common

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import kotlin.jvm.JvmStatic
import kotlinx.parcelize.Parcelize
import org.json.JSONException
import org.json.JSONObject

@Parcelize
data class Sound(
    var successBeepEnabled: Boolean = true,
    var soundType: SoundType = SoundType.MODERN_BEEP,
) : Parcelable {
    /**
     * Present values are cast directly, so a key holding null or the wrong type throws, and an
     * unknown sound name throws from SoundType.fromJson.
     */
    constructor(source: Map<String, Any?>) : this(
        successBeepEnabled = if (source.containsKey("successBeepEnabled")) source["successBeepEnabled"] as Boolean else true,
        soundType = if (source.containsKey("soundType")) SoundType.fromJson(source["soundType"] as String) else SoundType.MODERN_BEEP
    )

    @Throws(JSONException::class)
    constructor(json: JSONObject) : this(json.toMap())

    @Throws(JSONException::class)
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject =
        JSONObject().also {
            it.put("successBeepEnabled", successBeepEnabled)
            it.put("soundType", soundType.toJson())
        }
    /**
     * Both fields are a Boolean and an enum, so the copy shares no mutable state with the
     * original.
     */
    fun clone() = Sound(
        successBeepEnabled = successBeepEnabled,
        soundType = soundType,
    )

    companion object {
        @JvmStatic
        fun default() = Sound()
    }
}
