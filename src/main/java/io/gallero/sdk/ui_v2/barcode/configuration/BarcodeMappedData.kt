/*
 * Carries the title, subtitle and image string mapped for one barcode, and converts them to and
 * from a Parcel, a map and JSON.
 */
package io.gallero.sdk.ui_v2.barcode.configuration

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

@Parcelize
data class BarcodeMappedData(
        var title: String,
        var subtitle: String,
        var barcodeImage: String
) : Parcelable {

    /**
     * Every key is required. getValue throws NoSuchElementException when a key is absent, and a
     * value that is not a String fails the cast.
     */
    constructor(source: Map<String, Any?>) : this(
            title = (source.getValue("title") as String),
            subtitle = (source.getValue("subtitle") as String),
            barcodeImage = (source.getValue("barcodeImage") as String)
    )

    constructor(json: JSONObject) : this(
            toMap(json)
    )

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val json = JSONObject()
        json.put("title", title)
        json.put("subtitle", subtitle)
        json.put("barcodeImage", barcodeImage)
        return json
    }

    /**
     * A plain copy is enough here because all three fields are Strings.
     */
    fun clone(): BarcodeMappedData {
        return copy()
    }
}
