package io.gallero.sdk.ui_v2.barcode.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.PolygonStyle
import io.gallero.sdk.ui_v2.common.GalleroColor
import org.json.JSONObject

/**
 * This configuration enables limited customization of the polygon you see
 * as an overlay on the found barcode, once it has been picked up by the scanner.
 */
data class FindAndPickArOverlayPolygonConfiguration(

    /**
     * Whether to show polygons around recognized barcodes on the overlay.
     *
     * Defaults to `true`.
     */
    var visible: Boolean = true,

    /**
     * Allows configuring the stroke width, stroke and fill color of polygon that surrounds a
     * barcode that has already been scanned, but is not yet safe or complete according to your use-case
     */
    var partiallyScanned: PolygonStyle = PolygonStyle(
        fillColor = GalleroColor("?sbColorWarning"),
        strokeColor = GalleroColor("#00000000"),
        strokeWidth = 3.0,
        cornerRadius = 5.0,
    ),

    /**
     * Allows configuring the stroke width, stroke and fill color of polygon that surrounds a
     * barcode that has already been scanned, but is deemed invalid or unsafe according to your use-case.
     */
    var rejected: PolygonStyle = PolygonStyle(
        fillColor = GalleroColor("?sbColorSurface"),
        strokeColor = GalleroColor("#00000000"),
        strokeWidth = 3.0,
        cornerRadius = 5.0,
    ),

    /**
     * Allows configuring the stroke width, stroke and fill color of polygon that surrounds a
     * barcode that has already been scanned and flagged as done/resolved according to your
     * use-case.
     */
    var completed: PolygonStyle = PolygonStyle(
        fillColor = GalleroColor("?sbColorPositive"),
        strokeColor = GalleroColor("#00000000"),
        strokeWidth = 3.0,
        cornerRadius = 5.0,
    ),

) : Parcelable {

    /**
     * 0 means the parceled contents carry no file descriptors.
     */
    override fun describeContents(): Int = 0

    companion object {
        @JvmStatic
        fun default(): FindAndPickArOverlayPolygonConfiguration {
            return FindAndPickArOverlayPolygonConfiguration()
        }

        @JvmField
        val CREATOR: Parcelable.Creator<FindAndPickArOverlayPolygonConfiguration> = Creator()
    }

    class Creator : Parcelable.Creator<FindAndPickArOverlayPolygonConfiguration> {
        /**
         * Reads fields in exactly the order writeToParcel writes them: visible as an int, then
         * partiallyScanned, rejected, completed. Reordering either side shifts every later field.
         * The !! throws if a style comes back null.
         */
        override fun createFromParcel(parcel: Parcel): FindAndPickArOverlayPolygonConfiguration {
            return FindAndPickArOverlayPolygonConfiguration(
                visible = parcel.readInt() != 0,
                partiallyScanned = parcel.readParcelable(FindAndPickArOverlayPolygonConfiguration::class.java.classLoader)!!,
                rejected = parcel.readParcelable(FindAndPickArOverlayPolygonConfiguration::class.java.classLoader)!!,
                completed = parcel.readParcelable(FindAndPickArOverlayPolygonConfiguration::class.java.classLoader)!!,
            )
        }
        override fun newArray(size: Int): Array<FindAndPickArOverlayPolygonConfiguration?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * A missing key falls back to the same styles as the primary constructor defaults, so a
     * changed default must be changed in both places. A key that is present but holds null or a
     * non-Boolean value throws a cast exception instead of using the default.
     */
    constructor(source: Map<String, Any?>)
            : this(
        visible = if (source.containsKey("visible")) {
            source["visible"] as Boolean
        } else {
            true
        },
        partiallyScanned = if (source.containsKey("partiallyScanned")) {
            PolygonStyle(source["partiallyScanned"] as Map<String, Any?>)
        } else {
            PolygonStyle(
                fillColor = GalleroColor("?sbColorWarning"),
                strokeColor = GalleroColor("#00000000"),
                strokeWidth = 3.0,
                cornerRadius = 5.0,
            )
        },
        rejected = if (source.containsKey("rejected")) {
            PolygonStyle(source["rejected"] as Map<String, Any?>)
        } else {
            PolygonStyle(
                fillColor = GalleroColor("?sbColorSurface"),
                strokeColor = GalleroColor("#00000000"),
                strokeWidth = 3.0,
                cornerRadius = 5.0,
            )
        },
        completed = if (source.containsKey("completed")) {
            PolygonStyle(source["completed"] as Map<String, Any?>)
        } else {
            PolygonStyle(
                fillColor = GalleroColor("?sbColorPositive"),
                strokeColor = GalleroColor("#00000000"),
                strokeWidth = 3.0,
                cornerRadius = 5.0,
            )
        },
    )

    /**
     * Converts to a map and goes through the same key checks and defaults as the map constructor.
     */
    constructor(json: JSONObject)
            : this(json.toMap())

    /**
     * Writes the same keys the map constructor reads, so the JSONObject constructor can rebuild
     * this object from the result. config is passed down to every style.
     */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        return JSONObject().apply {
            put("visible", visible)
            put("partiallyScanned", partiallyScanned.toJson(config))
            put("rejected", rejected.toJson(config))
            put("completed", completed.toJson(config))
        }
    }
    /**
     * Each style is cloned rather than shared, unlike copy(), which would hand the same
     * PolygonStyle instances to both objects.
     */
    fun clone(): FindAndPickArOverlayPolygonConfiguration {
        return FindAndPickArOverlayPolygonConfiguration(
            visible = visible,
            partiallyScanned = partiallyScanned.clone(),
            rejected = rejected.clone(),
            completed = completed.clone(),
        )
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Stored as 1 or 0 and read back as != 0, so any non-zero int restores true.
        dest.writeInt(if (visible) 1 else 0)
        dest.writeParcelable(partiallyScanned, flags)
        dest.writeParcelable(rejected, flags)
        dest.writeParcelable(completed, flags)
    }
}
