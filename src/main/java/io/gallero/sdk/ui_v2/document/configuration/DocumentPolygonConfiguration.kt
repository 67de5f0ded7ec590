/*
 * Holds how the document outline polygon is drawn in three states (document ok, not ok, auto-snap
 * in progress), plus a visibility setting. It converts these values to and from a map, a
 * JSONObject and a Parcel. The map constructor and toJson share the four keys "visibility",
 * "documentOk", "documentNotOk" and "autoSnapProgress". writeToParcel and CREATOR must keep one
 * field order.
 */
package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.PolygonStyle
import io.gallero.sdk.ui_v2.common.GalleroColor
import org.json.JSONObject

data class DocumentPolygonConfiguration(
    var visibility: UserGuidanceVisibility = UserGuidanceVisibility.ENABLED,
    var documentOk: PolygonStyle = PolygonStyle(
        GalleroColor("?sbColorPositive", false),
        GalleroColor("#00000000", false),
        2.0,
    ),
    var documentNotOk: PolygonStyle = PolygonStyle(
        GalleroColor("?sbColorNegative", false),
        GalleroColor("#00000000", false),
        2.0,
    ),
    var autoSnapProgress: PolygonStyle = PolygonStyle(
        GalleroColor("#40A9FF", false),
        GalleroColor("#00000000", false),
        2.0,
    ),
) : Parcelable {

    /**
     * A missing key falls back to the same default as the primary constructor. A key that is
     * present must hold a non-null value of the expected type (a String, or a nested map), or the
     * cast throws.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this(
        if (source.containsKey("visibility")) UserGuidanceVisibility.fromJson(source["visibility"] as String)
        else UserGuidanceVisibility.ENABLED,
        if (source.containsKey("documentOk")) PolygonStyle(
            source["documentOk"] as Map<String, Any?>
        ) else PolygonStyle(
            GalleroColor("?sbColorPositive", false),
            GalleroColor("#00000000", false),
            2.0,
        ),
        if (source.containsKey("documentNotOk")) PolygonStyle(
            source["documentNotOk"] as Map<String, Any?>
        ) else PolygonStyle(
            GalleroColor("?sbColorNegative", false),
            GalleroColor("#00000000", false),
            2.0,
        ),
        if (source.containsKey("autoSnapProgress")) PolygonStyle(
            source["autoSnapProgress"] as Map<String, Any?>
        ) else PolygonStyle(
            GalleroColor("#40A9FF", false),
            GalleroColor("#00000000", false),
            2.0,
        ),
    )

    /**
     * Converts the JSON to a map first, so the same missing-key defaults apply.
     */
    constructor(json: JSONObject) : this(json.toMap())

    override fun describeContents(): Int = 0

    /**
     * Only the three styles receive config; visibility is written through its own toJson without
     * it.
     */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val jsonObject = JSONObject()
        jsonObject.put("visibility", visibility.toJson())
        jsonObject.put("documentOk", documentOk.toJson(config))
        jsonObject.put("documentNotOk", documentNotOk.toJson(config))
        jsonObject.put("autoSnapProgress", autoSnapProgress.toJson(config))
        return jsonObject
    }

    /**
     * The data-class copy() would give the copy the same style objects. This method instead calls
     * clone() on each style and reuses the enum visibility as is.
     */
    fun clone(): DocumentPolygonConfiguration = DocumentPolygonConfiguration(
        visibility = visibility,
        documentOk = documentOk.clone(),
        documentNotOk = documentNotOk.clone(),
        autoSnapProgress = autoSnapProgress.clone(),
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Visibility goes in as its enum name and comes back through valueOf, so renaming a
        // constant breaks parcels already written.
        dest.writeString(visibility.name)
        dest.writeParcelable(documentOk, flags)
        dest.writeParcelable(documentNotOk, flags)
        dest.writeParcelable(autoSnapProgress, flags)
    }

    companion object {
        @JvmStatic
        fun default(): DocumentPolygonConfiguration = DocumentPolygonConfiguration()

        @JvmField
        val CREATOR: Parcelable.Creator<DocumentPolygonConfiguration> = object :
            Parcelable.Creator<DocumentPolygonConfiguration> {
            override fun createFromParcel(parcel: Parcel): DocumentPolygonConfiguration {
                // Reads back in the order writeToParcel wrote. The !! throws if a style comes back
                // null. This class's loader is used to find the style's creator.
                return DocumentPolygonConfiguration(
                    visibility = UserGuidanceVisibility.valueOf(parcel.readString()!!),
                    documentOk = parcel.readParcelable(DocumentPolygonConfiguration::class.java.classLoader)!!,
                    documentNotOk = parcel.readParcelable(DocumentPolygonConfiguration::class.java.classLoader)!!,
                    autoSnapProgress = parcel.readParcelable(DocumentPolygonConfiguration::class.java.classLoader)!!,
                )
            }

            override fun newArray(size: Int): Array<DocumentPolygonConfiguration?> {
                return arrayOfNulls(size)
            }
        }
    }


}
