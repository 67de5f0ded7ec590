/*
 * Holds the AR overlay settings as mutable fields and converts them between a plain map, JSON and
 * a parcel. The map constructor starts from the defaults and overwrites only the keys present.
 * toJson writes every field under the same keys, and clone round-trips through both to build new
 * nested objects.
 */
package io.gallero.sdk.ui_v2.barcode.configuration

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.BackgroundStyle
import io.gallero.sdk.ui_v2.common.BadgeStyle
import io.gallero.sdk.ui_v2.common.GalleroColor
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/** The AR overlay of the single and multiple scanning modes: polygons, labels and a counter badge over the barcodes. */
@Parcelize
data class ArOverlayGeneralConfiguration(
    var visible: Boolean = false,
    var counterBadge: BadgeStyle = BadgeStyle(
        background = BackgroundStyle(GalleroColor("#000000", false), GalleroColor("?sbColorPositive", false), 0.0),
        foregroundColor = GalleroColor("?sbColorOnSurface", false),
    ),
    var automaticSelectionEnabled: Boolean = false,
    var barcodeItemInfoPosition: BarcodeItemInfoPosition = BarcodeItemInfoPosition.BELOW,
    var polygon: ArOverlayPolygonConfiguration = ArOverlayPolygonConfiguration(),
    var barcodeItemConfiguration: BarcodeItemConfiguration = BarcodeItemConfiguration(),
) : Parcelable {

    /** Missing keys take the primary constructor's defaults. */
    constructor(source: Map<String, Any?>) : this() {
        (source["visible"] as Boolean?)?.let { visible = it }
        (source["counterBadge"] as Map<String, Any?>?)?.let { counterBadge = BadgeStyle(it) }
        (source["automaticSelectionEnabled"] as Boolean?)?.let { automaticSelectionEnabled = it }
        (source["barcodeItemInfoPosition"] as String?)?.let { barcodeItemInfoPosition = BarcodeItemInfoPosition.valueOf(it) }
        (source["polygon"] as Map<String, Any?>?)?.let { polygon = ArOverlayPolygonConfiguration(it) }
        (source["barcodeItemConfiguration"] as Map<String, Any?>?)?.let { barcodeItemConfiguration = BarcodeItemConfiguration(it) }
    }

    /**
     * Passes through toMap, so a JSON object follows the map constructor's rules.
     */
    constructor(json: JSONObject) : this(json.toMap())

    /**
     * Each nested value writes itself with the same config; a key here must match the one the map
     * constructor reads, or a round trip drops that value.
     */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("visible", visible)
        put("counterBadge", counterBadge.toJson(config))
        put("automaticSelectionEnabled", automaticSelectionEnabled)
        // Read back with valueOf, which throws IllegalArgumentException for a string that is not a
        // constant name.
        put("barcodeItemInfoPosition", barcodeItemInfoPosition.toJson())
        put("polygon", polygon.toJson(config))
        put("barcodeItemConfiguration", barcodeItemConfiguration.toJson(config))
    }

    /**
     * Uses the default ToJsonConfiguration, so only what that setting writes is carried into the
     * copy.
     */
    fun clone(): ArOverlayGeneralConfiguration = ArOverlayGeneralConfiguration(toJson())
}
