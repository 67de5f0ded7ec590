/*
 * Holds whether an icon is shown and its color, and converts that style to and from a map, a
 * JSONObject and a Parcel. The JSONObject constructor turns the object into a map and hands it to
 * the map constructor, which uses the defaults for any missing key. writeToParcel and CREATOR must
 * use the same field order: the visibility int first, then the color.
 */
package io.gallero.sdk.ui_v2.common

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

/**
 * Style configuration for an icon
 */
data class IconStyle (
    /**
     * The visibility of the icon. Default is visible
     */
    var visible: Boolean = true,

    /**
     * The color of the icon. Default is white
     */
    var color: GalleroColor = GalleroColor("#FFFFFF", false)
) : Parcelable {

    /**
     * A missing key falls back to the same default as the primary constructor. A key that is
     * present with a null or non-Boolean value makes the cast throw.
     */
    constructor(source: Map<String, Any?>) : this(
        if (source.containsKey("visible")) source["visible"] as Boolean else true,
        if (source.containsKey("color")) {
            GalleroColor(source["color"] as String, false)
        } else {
            GalleroColor("#FFFFFF", false)
        }
    ) {}


    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // A Boolean is stored as 1 or 0, and CREATOR reads it back with `!= 0`.
        dest.writeInt(if (visible) 1 else 0)
        color.writeToParcel(dest, flags)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<IconStyle> {
            // The arguments are read in the order writeToParcel wrote them, so the color is read
            // only after the visibility int.
            override fun createFromParcel(parcel: Parcel) = IconStyle(
                parcel.readInt() != 0,
                GalleroColor.CREATOR.createFromParcel(parcel),
            )
            override fun newArray(size: Int): Array<IconStyle?> = arrayOfNulls(size)
        }

        @JvmStatic
        fun default() = IconStyle()
    }

    constructor(json: JSONObject): this (json.toMap())

    /**
     * Create a json representation of this configuration
     */
    fun toJson(config : ToJsonConfiguration = ToJsonConfiguration.default())
            : JSONObject = JSONObject().apply {
        put("visible", this@IconStyle.visible)
        // The config parameter is not used here, because this style has no options that depend on
        // it.
        put("color", this@IconStyle.color.toJson())
    }

    /**
    * Create a deep copy of this styling configuration
    */
    fun clone() = IconStyle(
        visible = this.visible,
        color = GalleroColor(this.color.value)
    )
}
