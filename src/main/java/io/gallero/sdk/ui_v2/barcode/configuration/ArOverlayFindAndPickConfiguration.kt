/*
 * Holds the settings for an AR overlay used in find-and-pick scanning: two boolean flags plus
 * nested polygon and badge configurations. Instances come from defaults, a key-value map, JSON
 * (converted to a map first) or a Parcel, and go back out as JSON or a Parcel. The Parcel write
 * order in writeToParcel and the read order in Creator must stay in step, because parcels are read
 * back sequentially.
 */
package io.gallero.sdk.ui_v2.barcode.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic
import org.json.JSONException
import org.json.JSONObject

/**
 * @param visible – (optional; default is `false`) flag that defines the visibility of the AR Overlay elements on the scanner screen.
 * @param automaticSelectionEnabled – (optional; default is `true`) flag that defines if the barcode should be selected automatically
 * @param polygon – AR Overlay polygon configuration.
 * @param badge – AR Overlay badge configuration.
 */
data class ArOverlayFindAndPickConfiguration(
        var visible: Boolean = false,
        var automaticSelectionEnabled: Boolean = true,
        var polygon: FindAndPickArOverlayPolygonConfiguration = FindAndPickArOverlayPolygonConfiguration(),
        var badge: FindAndPickBadgeConfiguration = FindAndPickBadgeConfiguration()
) : Parcelable {

    companion object {
        /**
         * Exposed as a static field so the Android parcel framework can find the creator for this
         * type.
         */
        @JvmField val CREATOR: Parcelable.Creator<ArOverlayFindAndPickConfiguration> = Creator()

        @JvmStatic
        fun default(): ArOverlayFindAndPickConfiguration {
            return ArOverlayFindAndPickConfiguration()
        }
    }

    /**
     * Missing keys get the same defaults as the primary constructor, while a present key holding
     * null or a wrong type makes the cast throw. For example, {"visible": true} gives visible
     * true, automaticSelectionEnabled true, and default polygon and badge.
     */
    constructor(source: Map<String, Any?>) : this(
            visible = if (source.containsKey("visible")) source["visible"] as Boolean else false,
            automaticSelectionEnabled = if (source.containsKey("automaticSelectionEnabled")) source["automaticSelectionEnabled"] as Boolean else true,
            polygon = if (source.containsKey("polygon")) FindAndPickArOverlayPolygonConfiguration(source["polygon"] as Map<String, Any?>) else FindAndPickArOverlayPolygonConfiguration(),
            badge = if (source.containsKey("badge")) FindAndPickBadgeConfiguration(source["badge"] as Map<String, Any?>) else FindAndPickBadgeConfiguration()
    )

    /**
     * Flattens the JSON with toMap and reuses the map constructor, so both paths share the same
     * defaults.
     */
    @Throws(JSONException::class)
    constructor(json: JSONObject) : this(toMap(json))

    /**
     * Writes the same keys the map constructor reads, and passes the same config down to the
     * nested toJson calls.
     */
    @Throws(JSONException::class)
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()) = JSONObject().also { json ->
        json.put("visible", visible)
        json.put("automaticSelectionEnabled", automaticSelectionEnabled)
        json.put("polygon", polygon.toJson(config))
        json.put("badge", badge.toJson(config))
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Booleans are stored as ints 1 or 0; this field order must match the reads in
        // createFromParcel.
        dest.writeInt(if (visible) 1 else 0)
        dest.writeInt(if (automaticSelectionEnabled) 1 else 0)
        polygon.writeToParcel(dest, flags)
        badge.writeToParcel(dest, flags)
    }

    /**
     * Unlike the data class copy, this calls clone on polygon and badge instead of sharing those
     * references.
     */
    fun clone() = ArOverlayFindAndPickConfiguration(
            visible = visible,
            automaticSelectionEnabled = automaticSelectionEnabled,
            polygon = polygon.clone(),
            badge = badge.clone()
    )

    class Creator: Parcelable.Creator<ArOverlayFindAndPickConfiguration> {
        override fun createFromParcel(parcel: Parcel) = ArOverlayFindAndPickConfiguration(
                visible = parcel.readInt() != 0,
                automaticSelectionEnabled = parcel.readInt() != 0,
                polygon = FindAndPickArOverlayPolygonConfiguration.CREATOR.createFromParcel(parcel),
                badge = FindAndPickBadgeConfiguration.CREATOR.createFromParcel(parcel)
        )

        override fun newArray(size: Int) = arrayOfNulls<ArOverlayFindAndPickConfiguration>(size)
    }

}
