package io.gallero.sdk.ui_v2.barcode.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.GalleroColor
import org.json.JSONObject

/**
 * Customizations for swiping items in the barcode list to remove them from the detection.
 */
data class SwipeToDelete(
    /**
     * Enables the ability to swipe List Items to remove them from the detection.
     */
    var enabled: Boolean = true,
    /**
     * The background color of the list of barcodes.
     */
    var backgroundColor: GalleroColor = GalleroColor("?sbColorNegative", false),
    /**
     * The background color of the icon shown when deleting an item from the barcode list.
     */
    var iconColor: GalleroColor = GalleroColor("?sbColorOnPrimary", false)
    ) : Parcelable {

    companion object {
        /**
         * Creates a new config with the default values.
         */
        @JvmStatic
        fun default() = SwipeToDelete()

        @JvmField
        val CREATOR: Parcelable.Creator<SwipeToDelete> = object : Parcelable.Creator<SwipeToDelete> {
            // The boolean is read from an int, so any nonzero value means enabled. The order
            // enabled, backgroundColor, iconColor must mirror writeToParcel. Both colors are
            // resolved with this class's loader.
            override fun createFromParcel(parcel: Parcel) = SwipeToDelete(parcel.readInt() != 0,
                    parcel.readParcelable<GalleroColor>(SwipeToDelete::class.java.classLoader)!!,
                    parcel.readParcelable<GalleroColor>(SwipeToDelete::class.java.classLoader)!!)
            override fun newArray(size: Int) = arrayOfNulls<SwipeToDelete>(size)
        }
    }
    /**
     * Creates a new config from the given map.
     * Missing values will automatically use defaults.
     * @param source The map of settings.
     */
    constructor(source: Map<String, Any?>) : this(
            enabled = if (source.containsKey("enabled")) source["enabled"] as Boolean else true,
            backgroundColor = if (source.containsKey("backgroundColor")) GalleroColor(source["backgroundColor"] as String, false)
                                else GalleroColor("?sbColorNegative", false),
            iconColor = if (source.containsKey("iconColor")) GalleroColor(source["iconColor"] as String, false)
                        else GalleroColor("?sbColorOnPrimary", false)
    )

    /**
     * Creates a new config using the given json object.
     * Missing values will automatically use defaults.
     * @param json The json fields.
     */
    constructor(json: JSONObject) : this(toMap(json))

    /**
     * Converts this config to a [JSONObject] that can be serialized.
     * @return The config serialized as [JSONObject].
     */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()) = JSONObject().apply {
        // Written as a raw Boolean because the map constructor casts "enabled" directly with as
        // Boolean.
        put("enabled", enabled)
        // The map constructor casts these keys to String. Whatever toJson() puts here must come
        // back as a String for the round trip to succeed.
        put("backgroundColor", backgroundColor.toJson())
        put("iconColor", iconColor.toJson())
    }

    /**
     * Clones this config.
     * @return The clone.
     */
    fun clone() = SwipeToDelete(enabled, GalleroColor(backgroundColor.value), GalleroColor(iconColor.value))

    /**
     * Method that describes what special objects are contained in this parcelable.
     * @return The default value 0
     */
    override fun describeContents() = 0

    /**
     * Writes this object to the given parcel.
     * @param dest The destination parcel.
     * @param flags Additional writing flags.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        // Parcel has no plain boolean writer here, so enabled is stored as 1 or 0.
        writeInt(if (enabled) 1 else 0)
        writeParcelable(backgroundColor, flags)
        // Adding a field means appending it after iconColor and reading it at the same position in
        // createFromParcel.
        writeParcelable(iconColor, flags)
    }

}
