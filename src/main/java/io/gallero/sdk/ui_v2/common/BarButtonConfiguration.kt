/*
 * Holds the look of one bar button and converts it between an Android Parcel, a string-keyed map
 * or JSONObject, and JSON output. The map constructor uses each field's default when a key is
 * absent, and toJson writes those same keys, so the two round-trip. Title, background and icon
 * handle their own parcel, map and JSON work. clone deep-copies those three nested styles, while
 * copy shares everything else.
 */
package io.gallero.sdk.ui_v2.common

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

/**
 * Uniform visual description of a bar button: visibility, text title,
 * accessibility label, background, and icon.
 */
data class BarButtonConfiguration(

    /** Default: true. */
    var visible: Boolean = true,

    var title: StyledText = StyledText(),

    var accessibilityDescription: String = "",

    var background: BackgroundStyle = BackgroundStyle(),

    var icon: IconStyle = IconStyle()

) : Parcelable {


    override fun describeContents() = 0

    /**
     * The order of fields here is the wire format. createFromParcel reads them back in exactly
     * this sequence, so adding or reordering a field means changing both together.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The Boolean is written as 1 or 0, and the reader treats any non-zero int as true.
        dest.writeInt(visible.let { if (it) 1 else 0 })
        title.writeToParcel(dest, flags)
        // The reader unwraps this string with !!, which holds because accessibilityDescription is
        // a non-null String.
        dest.writeString(accessibilityDescription)
        background.writeToParcel(dest, flags)
        icon.writeToParcel(dest, flags)
    }

    companion object {

        /** @suppress */
        @JvmField
        val CREATOR: Parcelable.Creator<BarButtonConfiguration> = object : Parcelable.Creator<BarButtonConfiguration> {
            override fun createFromParcel(parcel: Parcel) = BarButtonConfiguration(
                parcel.readInt() != 0,
                StyledText.CREATOR.createFromParcel(parcel),
                parcel.readString()!!,
                BackgroundStyle.CREATOR.createFromParcel(parcel),
                IconStyle.CREATOR.createFromParcel(parcel),
            )

            override fun newArray(size: Int): Array<BarButtonConfiguration?> = arrayOfNulls(size)
        }

        @JvmStatic
        fun default() = BarButtonConfiguration()


    }

    /**
     * @suppress
     */
    constructor(source: Map<String, Any?>) : this(
        visible = if (source.containsKey("visible")) source["visible"] as Boolean else true,
        title = if (source.containsKey("title")) StyledText(source["title"] as Map<String, Any?>) else StyledText(),
        accessibilityDescription = if (source.containsKey("accessibilityDescription")) source["accessibilityDescription"] as String else "",
        background = if (source.containsKey("background")) BackgroundStyle(source["background"] as Map<String, Any?>) else BackgroundStyle(),
        icon = if (source.containsKey("icon")) IconStyle(source["icon"] as Map<String, Any?>) else IconStyle(),
    )

    /**
     * @suppress
     */
    constructor(json: JSONObject) : this(json.toMap())

    /**
     * @suppress
     */
    fun toJson(
        config: ToJsonConfiguration = ToJsonConfiguration.default(),
    ): JSONObject = JSONObject().apply {
        // These keys match the ones the map constructor looks up. Passing toJson output back
        // through the JSONObject constructor therefore rebuilds an equal configuration.
        put("visible", visible)

        put("title", title.toJson(config))

        put("accessibilityDescription", accessibilityDescription)

        put("background", background.toJson(config))

        put("icon", icon.toJson(config))

    }


    /**
     * @suppress
     */
    fun clone(): BarButtonConfiguration = copy(
        title = title.clone(),
        background = background.clone(),
        icon = icon.clone(),
    )


}
