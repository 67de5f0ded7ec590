/*
 * Stores whether vibration is enabled and converts that flag to and from a map or JSON object and
 * an Android Parcel, using false when the key is absent.
 */
package io.gallero.sdk.ui_v2.common

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONException
import org.json.JSONObject

data class Vibration(
    var enabled: Boolean = false
) : Parcelable {

    /**
     * The default applies only to an absent key. A present key must hold a Boolean, so a null
     * value makes the cast throw.
     */
    constructor(source: Map<String, Any?>) : this(
        enabled = if (source.containsKey("enabled")) source["enabled"] as Boolean else false
    )

    @Throws(JSONException::class)
    constructor(json: JSONObject) : this(json.toMap())

    @Throws(JSONException::class)
    fun toJson(
        config: ToJsonConfiguration = ToJsonConfiguration.default()
    ): JSONObject = JSONObject().apply {
        put("enabled", enabled)
    }

    fun clone() = Vibration(
        enabled = enabled
    )

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Written as 1 or 0, and createFromParcel reads any non-zero int back as true, so this one
        // int is the whole parcel payload.
        dest.writeInt(if (enabled) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Vibration> =
            object : Parcelable.Creator<Vibration> {
                override fun createFromParcel(parcel: Parcel): Vibration =
                    Vibration(
                        enabled = parcel.readInt() != 0
                    )

                override fun newArray(size: Int): Array<Vibration?> =
                    arrayOfNulls(size)
            }

        @JvmStatic
        fun default(): Vibration = Vibration()
    }
}
