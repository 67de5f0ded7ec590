/*
 * Holds a device id and error message for a failed deregistration, built from a map or JSONObject
 * and written back to JSON under the same two keys.
 */
package io.gallero.sdk.licensing

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

@Parcelize
@Suppress("RedundantVisibilityModifier")
data class DeviceDeregistrationError(
    public val deviceId: Int,
    public val errorMessage: String
) : Parcelable {

    /**
     * getValue throws if a key is absent, and the casts throw on wrong types; deviceId takes any
     * Number, so 7.9 becomes 7.
     */
    public constructor(
        source: Map<String, Any?>
    ) : this(
        (source.getValue("deviceId") as Number).toInt(),
        source.getValue("errorMessage") as String
    )

    public constructor(
        json: JSONObject
    ) : this(
        json.toMap()
    )

    /**
     * config is not read, and both fields are always written.
     */
    public fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject =
        JSONObject().apply {
            put("deviceId", deviceId)
            put("errorMessage", errorMessage)
        }

    public fun duplicate(): DeviceDeregistrationError =
        DeviceDeregistrationError(
            deviceId,
            errorMessage
        )
}
