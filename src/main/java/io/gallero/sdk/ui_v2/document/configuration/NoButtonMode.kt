/*
 * Holds a single visibility flag for a preview-button mode and carries it between a map or JSON
 * object, a Parcel and JSON output. The map constructor falls back to false when the key is
 * absent, parceling stores the flag as an int, and toJson writes the type tag beside it.
 */
package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.RawValue
import org.json.JSONObject

@Keep
data class NoButtonMode(val visible: Boolean = false): PreviewButton(), Parcelable {

    override val _type: String = "NoButtonMode"

    /**
     * A key that is present but holds null or a non-Boolean value fails the cast with an exception
     * instead of falling back to false.
     */
    constructor(source: Map<String, @RawValue Any?>) : this(
        kotlin.run {
            if (source.containsKey("visible")) {
                source["visible"]
            } else {
                false
            } as Boolean
        }
    )

    constructor(json: JSONObject) : this(json.toMap())

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (visible) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NoButtonMode>
                = object : Parcelable.Creator<NoButtonMode> {

            // Any nonzero int reads as true, which matches the 1 or 0 that writeToParcel writes.
            override fun createFromParcel(source: Parcel): NoButtonMode = NoButtonMode(
                source.readInt() != 0
            )

            override fun newArray(size: Int) = arrayOfNulls<NoButtonMode>(size)
        }

        @JvmStatic
        fun default(): NoButtonMode = NoButtonMode()

    }

    override fun toJson(config: ToJsonConfiguration): JSONObject {
        return JSONObject().apply {
            put("_type", _type)
            put("visible", this@NoButtonMode.visible)
        }
    }

    override fun clone(): NoButtonMode {
        return NoButtonMode(
            visible = visible
        )
    }
}
