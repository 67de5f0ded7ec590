package io.gallero.sdk.ui_v2.barcode.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.BadgedButton
import org.json.JSONObject

/**
 * Sheet to be rendered on the top of the screen containing the list of found barcodes.
 *
 * Default is [SheetMode.COLLAPSED_SHEET] with [CollapsedVisibleHeight.SMALL] and a default [BadgedButton].
 */
data class Sheet(
    /**
     * Sheet mode determining how the contained list of barcodes is displayed. See [SheetMode] for more details.
     */
    var mode: SheetMode = SheetMode.COLLAPSED_SHEET,
    /**
     * Displayed height of the collapsed sheet. See [CollapsedVisibleHeight] for more details.
     */
    var collapsedVisibleHeight: CollapsedVisibleHeight = CollapsedVisibleHeight.SMALL,
    /**
     * The button showing the number of barcodes.
     */
    var listButton: BadgedButton = BadgedButton()
) : Parcelable {

    companion object {
        /**
         * Creates a new config with the default values.
         */
        @JvmStatic
        fun default() = Sheet()

        @JvmField
        val CREATOR: Parcelable.Creator<Sheet> = object : Parcelable.Creator<Sheet> {
            // Fields are read in exactly the order writeToParcel writes them: mode name, height
            // name, then listButton. valueOf throws IllegalArgumentException if a stored name no
            // longer matches a constant.
            override fun createFromParcel(parcel: Parcel) = Sheet(SheetMode.valueOf(parcel.readString()!!),
                    CollapsedVisibleHeight.valueOf(parcel.readString()!!),
                    parcel.readParcelable<BadgedButton>(Sheet::class.java.classLoader)!!)
            override fun newArray(size: Int) = arrayOfNulls<Sheet>(size)
        }
    }

    /**
     * Creates a new config from the given map.
     * Missing values will automatically use defaults.
     * @param source The map of settings.
     */
    constructor(source: Map<String, Any?>) : this(
            mode = if (source.containsKey("mode"))
                SheetMode.fromJson(source["mode"] as String)
            else
                SheetMode.COLLAPSED_SHEET,
            collapsedVisibleHeight = if (source.containsKey("collapsedVisibleHeight"))
                CollapsedVisibleHeight.fromJson(source["collapsedVisibleHeight"] as String)
            else
                CollapsedVisibleHeight.SMALL,
            listButton = if (source.containsKey("listButton"))
                BadgedButton(source["listButton"] as Map<String, Any?>)
            else BadgedButton()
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
        // Keys must match those checked by the map constructor. toJson() returns the constant
        // name, which fromJson reads back through valueOf.
        put("mode", mode.toJson())
        put("collapsedVisibleHeight", collapsedVisibleHeight.toJson())
        // The same config is passed down so the nested button is serialized with the same
        // settings.
        put("listButton", listButton.toJson(config))
    }
    /**
     * Clones this config.
     * @return The clone.
     */
    fun clone() = Sheet(mode, collapsedVisibleHeight, listButton.clone())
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
        // Enums are written by name, not ordinal, so reordering constants keeps parcels readable.
        // Renaming one breaks createFromParcel.
        writeString(mode.name)
        writeString(collapsedVisibleHeight.name)
        // Must stay the last field, matching the readParcelable call in createFromParcel.
        writeParcelable(listButton, flags)
    }
}
