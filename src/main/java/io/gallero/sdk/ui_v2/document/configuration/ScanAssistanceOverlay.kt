/*
 * Holds the scan assistance overlay's visibility flag and its two colors, and moves them between a
 * JSON object or string-keyed map, a Parcel and JSON output. The map constructor fills each
 * missing key with the same default the primary constructor uses, so an empty map gives the
 * default instance. writeToParcel and Creator.createFromParcel must keep one field order: the flag
 * as an int, then the background color, then the foreground color.
 */
package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.GalleroColor
import org.json.JSONObject

/**
 * Configuration parameters of the visibility and looks of the scan assistance overlay.
 */
data class ScanAssistanceOverlay(
    /**
     * Visibility flag. Default value is true.
     */
    var visible: Boolean = true,

    /**
     * Color of the background overlay.
     *
     * Default value is "?sbColorModalOverlay".
     */
    var backgroundColor: GalleroColor = GalleroColor("?sbColorModalOverlay", false),

    /**
     * Color of the foreground items.
     *
     * Default value is "?sbColorSurface".
     */
    var foregroundColor: GalleroColor = GalleroColor("?sbColorSurface", false),
) : Parcelable {

    constructor(json: JSONObject) : this(json.toMap())
    /**
     * A key that is present but holds a value of the wrong type, or null, makes the cast throw
     * instead of falling back to the default; for example, "visible" mapped to the string "false"
     * throws.
     */
    constructor(source: Map<String, Any?>) : this(
        visible = if (source.containsKey("visible")) source["visible"] as Boolean else true,
        backgroundColor = if (source.containsKey("backgroundColor")) {
            GalleroColor(source["backgroundColor"] as String, false)
        } else {
            GalleroColor("?sbColorModalOverlay", false)
        },
        foregroundColor = if (source.containsKey("foregroundColor")) {
            GalleroColor(source["foregroundColor"] as String, false)
        } else {
            GalleroColor("?sbColorSurface", false)
        },
    )

    /**
     * Writes the same three keys that the map constructor reads.
     */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        return JSONObject().apply {
            put("visible", visible)
            put("backgroundColor", backgroundColor.toJson())
            put("foregroundColor", foregroundColor.toJson())
        }
    }

    /**
     * Creates a deep copy of the object.
     */
    fun clone(): ScanAssistanceOverlay = ScanAssistanceOverlay(
        visible = visible,
        backgroundColor = GalleroColor(backgroundColor.value),
        foregroundColor = GalleroColor(foregroundColor.value),
    )

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The flag is stored as 1 or 0, and createFromParcel treats any nonzero int as true.
        dest.writeInt(
            when (visible) {
                true -> 1
                else -> 0
            }
        )
        // Both colors are read back with the same class loader and no labels, so swapping these
        // two writes would swap the colors on read.
        dest.writeParcelable(backgroundColor, flags)
        dest.writeParcelable(foregroundColor, flags)
    }

    class Creator : Parcelable.Creator<ScanAssistanceOverlay> {
        /**
         * The !! makes a null in either color slot throw instead of producing a null color.
         */
        override fun createFromParcel(parcel: Parcel) = ScanAssistanceOverlay(
            visible = parcel.readInt() != 0,
            backgroundColor = parcel.readParcelable(ScanAssistanceOverlay::class.java.classLoader)!!,
            foregroundColor = parcel.readParcelable(ScanAssistanceOverlay::class.java.classLoader)!!,
        )

        override fun newArray(size: Int): Array<ScanAssistanceOverlay?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ScanAssistanceOverlay> = Creator()

        /**
         * Creates default instance of this configuration.
         */
        @JvmStatic
        fun default(): ScanAssistanceOverlay = ScanAssistanceOverlay()
    }
}
