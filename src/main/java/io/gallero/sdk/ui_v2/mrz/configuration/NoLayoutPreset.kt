/*
 * Marks a finder layout preset that hides the MRZ scanner layout buttons. It carries no settings,
 * so every conversion only records its type. The map and JSON constructors ignore their input, and
 * toJson writes only the _type tag. clone and default each return a new instance.
 */
package io.gallero.sdk.ui_v2.mrz.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

/** Hide the mrz Scanner layout buttons. */
public class NoLayoutPreset() : MrzFinderLayoutPreset(), Parcelable {
    @Suppress("UNCHECKED_CAST", "RemoveExplicitTypeArguments")
    public constructor(source: Map<String, Any?>) : this()

    public constructor(json: JSONObject) : this(json.toMap())

    override val _type: String = "NoLayoutPreset"
    override fun describeContents(): Int = 0

    public override fun toJson(
            config: ToJsonConfiguration
    ): JSONObject {
        val _json = JSONObject()
        _json.put("_type", "NoLayoutPreset")
        return _json
    }

    public override fun clone(): NoLayoutPreset {
        return NoLayoutPreset()
    }

    /** @suppress */
    public override fun writeToParcel(dest: Parcel, flags: Int) {
        // Writes one int that createFromParcel reads and discards. The two must stay in step so
        // that values written after this object in the same parcel are read from the right place.
        dest.writeInt(1)
    }


    public companion object {
        @JvmField
        public val CREATOR: Parcelable.Creator<NoLayoutPreset> =
                object : Parcelable.Creator<NoLayoutPreset> {
                    override fun createFromParcel(parcel: Parcel): NoLayoutPreset {
                        parcel.readInt()
                        return NoLayoutPreset()
                    }

                    override fun newArray(size: Int): Array<NoLayoutPreset?> = arrayOfNulls(size)
                }

        /**
         * Hide the mrz Scanner layout buttons.
         */
        @JvmStatic
        public fun default(): NoLayoutPreset {
            return NoLayoutPreset()
        }
    }
}
