/*
 * Holds a button's look and converts it between a JSON-style map, a JSONObject, a Parcel and a
 * copy with its own styles. The map constructor reads each key only when it is present, and a key
 * that is present but holds null or the wrong type makes its cast throw. toJson writes the same
 * five keys back. writeToParcel and CREATOR must agree field by field on both order and encoding.
 */
package io.gallero.sdk.ui_v2.common

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

/**
 * The look of a text button: visibility, text (a "?" key is looked up in the localization),
 * accessibility label, background and foreground.
 */
data class ButtonConfiguration(
    var visible: Boolean = true,
    var text: String = "",
    var accessibilityDescription: String = "",
    var background: BackgroundStyle = BackgroundStyle(),
    var foreground: ForegroundStyle = ForegroundStyle(),
) : Parcelable {

    /** Missing keys take the primary constructor's defaults. */
    constructor(source: Map<String, Any?>) : this(
        visible = if (source.containsKey("visible")) source["visible"] as Boolean else true,
        text = if (source.containsKey("text")) source["text"] as String else "",
        accessibilityDescription = if (source.containsKey("accessibilityDescription")) source["accessibilityDescription"] as String else "",
        background = if (source.containsKey("background")) BackgroundStyle(source["background"] as Map<String, Any?>) else BackgroundStyle(),
        foreground = if (source.containsKey("foreground")) ForegroundStyle(source["foreground"] as Map<String, Any?>) else ForegroundStyle(),
    )

    constructor(json: JSONObject) : this(json.toMap())

    /**
     * Both nested styles receive the same config.
     */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("visible", visible)
        put("text", text)
        put("accessibilityDescription", accessibilityDescription)
        put("background", background.toJson(config))
        put("foreground", foreground.toJson(config))
    }

    /**
     * copy() alone would share the two style objects with the original, so they are cloned. The
     * boolean and the strings can't be changed in place, so they need no copy.
     */
    fun clone(): ButtonConfiguration = copy(background = background.clone(), foreground = foreground.clone())

    override fun describeContents(): Int = 0

    /** Field order must match CREATOR. */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The boolean goes in as an int, 1 or 0, because CREATOR reads it back with readInt() !=
        // 0.
        dest.writeInt(if (visible) 1 else 0)
        dest.writeString(text)
        dest.writeString(accessibilityDescription)
        // The background is written inline without its class name and is read back through
        // BackgroundStyle.CREATOR. The foreground goes through writeParcelable, which also records
        // its class, and is read with readParcelable. Swapping the calls of either pair breaks the
        // read.
        background.writeToParcel(dest, flags)
        dest.writeParcelable(foreground, flags)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ButtonConfiguration> {
            // Reads in exactly the written order. The !! after each readString() throws if a null
            // string sits at that place.
            override fun createFromParcel(parcel: Parcel) = ButtonConfiguration(
                parcel.readInt() != 0,
                parcel.readString()!!,
                parcel.readString()!!,
                BackgroundStyle.CREATOR.createFromParcel(parcel),
                parcel.readParcelable(ForegroundStyle::class.java.classLoader)!!,
            )

            override fun newArray(size: Int): Array<ButtonConfiguration?> = arrayOfNulls(size)
        }

        @JvmStatic
        fun default() = ButtonConfiguration()
    }
}
