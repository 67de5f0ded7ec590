/*
 * Describes a label's visibility, text, color and shadow flag, read from a map or JSONObject,
 * written to JSON, and parceled by hand. The color arrives as an RGBA string, is stored as ARGB
 * through GalleroColor, and is written back out as RGBA by toJson, so a JSON round trip keeps its
 * form. createFromParcel must read the fields in exactly the order writeToParcel writes them.
 */
package io.gallero.sdk.ui_v2.common

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import kotlin.jvm.JvmStatic
import org.json.JSONException
import org.json.JSONObject

data class StyledText(
    var visible: Boolean = true,
    var text: String = "",
    var color: GalleroColor = GalleroColor("#FFFFFF", false),
    var useShadow: Boolean = false,
) : Parcelable {
    /**
     * Missing keys take the constructor defaults, while present keys are cast directly and throw
     * on null or a wrong type.
     */
    constructor(source: Map<String, Any?>) : this(
        visible = if (source.containsKey("visible")) source["visible"] as Boolean else true,
        text = if (source.containsKey("text")) source["text"] as String else "",
        color = if (source.containsKey("color")) GalleroColor(source["color"] as String, false) else GalleroColor("#FFFFFF", false),
        useShadow = if (source.containsKey("useShadow")) source["useShadow"] as Boolean else false
    )

    @Throws(JSONException::class)
    constructor(json: JSONObject) : this(json.toMap())

    @Throws(JSONException::class)
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject =
        JSONObject().also {
            it.put("visible", visible)
            it.put("text", text)
            it.put("color", color.toJson())
            it.put("useShadow", useShadow)
        }

    /**
     * The new GalleroColor is built from the stored ARGB string with isArgb left true, so no
     * reordering happens and the original's cached Color is not shared.
     */
    fun clone() = StyledText(
        visible = visible,
        text = text,
        color = GalleroColor(color.value),
        useShadow = useShadow,
    )

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Booleans are written as 1 or 0 and read back as "not zero".
        dest.writeInt(if (visible) 1 else 0)
        dest.writeString(text)
        // GalleroColor writes only its string, so GalleroColor.CREATOR can read it back at this
        // same position.
        color.writeToParcel(dest, flags)
        dest.writeInt(if (useShadow) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<StyledText> {
            override fun createFromParcel(parcel: Parcel) = StyledText(
                parcel.readInt() != 0,
                parcel.readString()!!,
                GalleroColor.CREATOR.createFromParcel(parcel),
                parcel.readInt() != 0,
            )
            override fun newArray(size: Int): Array<StyledText?> = arrayOfNulls(size)
        }

        @JvmStatic
        fun default() = StyledText()
    }
}
