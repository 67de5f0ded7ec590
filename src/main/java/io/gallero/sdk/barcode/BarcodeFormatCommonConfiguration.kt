/*
 * Holds the format list and the text filter of the common barcode configuration. It converts them
 * to and from the map form whose _type entry tells BarcodeFormatConfigurationBase to pick this
 * class.
 */
package io.gallero.sdk.barcode

import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import org.json.JSONArray
import org.json.JSONObject

/**
 * Decodes the given [formats], keeping only texts that match [regexFilter] (empty: all).
 */
@Parcelize
data class BarcodeFormatCommonConfiguration(
    var formats: List<BarcodeFormat> = BarcodeFormat.entries,
    var regexFilter: String = ""
) : BarcodeFormatConfigurationBase() {
    /**
     * Missing keys fall back to all formats and an empty filter. A key that is present with a null
     * value fails its cast, and an unknown format name makes fromJson throw.
     */
    constructor(source: Map<String, Any?>) : this(
        if (source.containsKey("formats")) (source["formats"] as List<*>).map { BarcodeFormat.fromJson(it as String) }
        else BarcodeFormat.entries,
        if (source.containsKey("regexFilter")) source["regexFilter"] as String else ""
    )

    /**
     * Kept out of the parcel because it is a constant, not a constructor property.
     */
    @IgnoredOnParcel
    override val _type: String = "BarcodeFormatCommonConfiguration"

    /**
     * Copies the format list so that the clone's list is its own.
     */
    override fun clone(): BarcodeFormatCommonConfiguration = copy(formats = formats.toList())

    override fun toJson(config: ToJsonConfiguration): JSONObject = JSONObject().apply {
        put("_type", _type)
        put("formats", JSONArray(formats.map { it.toJson() }))
        put("regexFilter", regexFilter)
    }
}
