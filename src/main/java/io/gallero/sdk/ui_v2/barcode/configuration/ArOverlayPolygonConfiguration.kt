/*
 * Holds a visibility flag and two PolygonStyle values, one for the deselected and one for the
 * selected polygon, and moves them between a Kotlin object, a string-keyed map or JSONObject, and
 * an Android Parcel. The map constructor uses the primary constructor's defaults for any missing
 * key, and the JSONObject constructor converts to a map first. writeToParcel and
 * Creator.createFromParcel must agree on field order: visible as an int, then deselected, then
 * selected.
 */
package io.gallero.sdk.ui_v2.barcode.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.PolygonStyle
import io.gallero.sdk.ui_v2.common.GalleroColor
import org.json.JSONObject

data class ArOverlayPolygonConfiguration(
    var visible: Boolean = true,
    var deselected: PolygonStyle = PolygonStyle(
        GalleroColor("?sbColorSurface"),
        GalleroColor("#00000000"),
        2.0,
        2.0
    ),
    var selected: PolygonStyle = PolygonStyle(
        GalleroColor("?sbColorPositive"),
        GalleroColor("#00000000"),
        2.0,
        2.0
    )
) : Parcelable {
    companion object {
        /** Puts default values to configuration */
        @JvmStatic
        fun default() = ArOverlayPolygonConfiguration()

        @JvmField
        val CREATOR: Parcelable.Creator<ArOverlayPolygonConfiguration> = Creator()
    }

    class Creator : Parcelable.Creator<ArOverlayPolygonConfiguration> {
        /**
         * Reads fields in the order writeToParcel writes them; any nonzero int becomes true, and
         * the !! throws if a style comes back null.
         */
        override fun createFromParcel(parcel: Parcel): ArOverlayPolygonConfiguration =
            ArOverlayPolygonConfiguration(
                visible = (parcel.readInt() != 0),
                parcel.readParcelable<PolygonStyle>(ArOverlayPolygonConfiguration::class.java.classLoader)!!,
                parcel.readParcelable<PolygonStyle>(ArOverlayPolygonConfiguration::class.java.classLoader)!!,
            )

        override fun newArray(size: Int): Array<ArOverlayPolygonConfiguration?> = arrayOfNulls(size)
    }

    /**
     * containsKey only tests presence, so a key that is present but null or of the wrong type
     * fails its cast and throws instead of using the default.
     */
    constructor(
        source: Map<String, Any?>) : this(
        visible = if (source.containsKey("visible")) source["visible"] as Boolean else true,
        deselected = if(source.containsKey("deselected")) PolygonStyle(source["deselected"] as Map<String, Any?>) else PolygonStyle(
            GalleroColor("?sbColorSurface"),
            GalleroColor("#00000000"),
            2.0,
            2.0
        ),
        selected = if(source.containsKey("selected")) PolygonStyle(source["selected"] as Map<String, Any?>) else PolygonStyle(
            GalleroColor("?sbColorPositive"),
            GalleroColor("#00000000"),
            2.0,
            2.0
        )
    )

    constructor(json: JSONObject) : this(toMap(json))

    /**
     * The same config is passed to both styles, so the output can be read back through the
     * JSONObject constructor.
     */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val json = JSONObject()
        json.put("visible", this.visible)
        json.put("deselected", this.deselected.toJson(config))
        json.put("selected", this.selected.toJson(config))
        return json
    }

    fun clone(): ArOverlayPolygonConfiguration =
        ArOverlayPolygonConfiguration(
            visible = visible,
            deselected = deselected.clone(),
            selected = selected.clone(),
        )

    override fun describeContents(): Int = 0

    /**
     * The order here must stay in step with Creator.createFromParcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (this.visible) 1 else 0)
        dest.writeParcelable(this.deselected, flags)
        dest.writeParcelable(this.selected, flags)
    }

}
