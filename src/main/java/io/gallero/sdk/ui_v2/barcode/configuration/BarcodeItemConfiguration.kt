/*
 * Styles the AR label of a barcode in its selected and deselected states: title and subtitle text
 * and a background polygon for each, plus whether the image shows. The map constructor overwrites
 * defaults only for keys present, toJson writes all seven fields under the same keys, and clone
 * rebuilds the object from its own JSON.
 */
package io.gallero.sdk.ui_v2.barcode.configuration

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.PolygonStyle
import io.gallero.sdk.ui_v2.common.StyledText
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/** The label shown beside a barcode on the AR overlay, when it is selected and when it is not. */
@Parcelize
data class BarcodeItemConfiguration(
    var imageVisible: Boolean = true,
    var titleSelected: StyledText = StyledText(color = GalleroColor("?sbColorOnPrimary", false)),
    var subtitleSelected: StyledText = StyledText(color = GalleroColor("?sbColorOnPrimary", false)),
    var titleDeselected: StyledText = StyledText(color = GalleroColor("?sbColorOnSurface", false)),
    var subtitleDeselected: StyledText = StyledText(color = GalleroColor("?sbColorOnSurfaceVariant", false)),
    var backgroundSelected: PolygonStyle = PolygonStyle(GalleroColor("?sbColorPositive", false), GalleroColor("?sbColorPositive", false), 1.0, 5.0),
    var backgroundDeselected: PolygonStyle = PolygonStyle(GalleroColor("?sbColorSurface", false), GalleroColor("?sbColorSurface", false), 1.0, 5.0),
) : Parcelable {

    /** Missing keys take the primary constructor's defaults. */
    constructor(source: Map<String, Any?>) : this() {
        (source["imageVisible"] as Boolean?)?.let { imageVisible = it }
        (source["titleSelected"] as Map<String, Any?>?)?.let { titleSelected = StyledText(it) }
        (source["subtitleSelected"] as Map<String, Any?>?)?.let { subtitleSelected = StyledText(it) }
        (source["titleDeselected"] as Map<String, Any?>?)?.let { titleDeselected = StyledText(it) }
        (source["subtitleDeselected"] as Map<String, Any?>?)?.let { subtitleDeselected = StyledText(it) }
        (source["backgroundSelected"] as Map<String, Any?>?)?.let { backgroundSelected = PolygonStyle(it) }
        (source["backgroundDeselected"] as Map<String, Any?>?)?.let { backgroundDeselected = PolygonStyle(it) }
    }

    /**
     * Converts with toMap first, so JSON input follows the map constructor's rules; a key holding
     * a value of another type makes its cast throw ClassCastException.
     */
    constructor(json: JSONObject) : this(json.toMap())

    /**
     * Each StyledText and PolygonStyle writes itself with the caller's config, under the key the
     * map constructor reads back.
     */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("imageVisible", imageVisible)
        put("titleSelected", titleSelected.toJson(config))
        put("subtitleSelected", subtitleSelected.toJson(config))
        put("titleDeselected", titleDeselected.toJson(config))
        put("subtitleDeselected", subtitleDeselected.toJson(config))
        put("backgroundSelected", backgroundSelected.toJson(config))
        put("backgroundDeselected", backgroundDeselected.toJson(config))
    }

    /**
     * The nested StyledText and PolygonStyle values are constructed again from the JSON, not
     * shared with this instance.
     */
    fun clone(): BarcodeItemConfiguration = BarcodeItemConfiguration(toJson())
}
