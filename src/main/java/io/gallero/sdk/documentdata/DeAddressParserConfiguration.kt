/*
 * A configuration element listing the document type names whose addresses are parsed, with JSON
 * and parcel support.
 */
package io.gallero.sdk.documentdata

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * Parses German addresses in documents of the given type names.
 */
@Parcelize
data class DeAddressParserConfiguration(var documentTypes: List<String>) : DocumentDataExtractorConfigurationElement(), Parcelable {
    constructor(json: JSONObject) : this(json.toMap())

    /**
     * Each entry is cast to String, so any non-string entry throws; a missing documentTypes key
     * throws from getValue.
     */
    constructor(source: Map<String, Any?>) : this(
        (source.getValue("documentTypes") as List<*>).map { it as String }
    )

    @IgnoredOnParcel
    override val _type: String = "DeAddressParserConfiguration"

    /**
     * The clone gets its own list from toList rather than sharing the same list instance.
     */
    override fun clone(): DeAddressParserConfiguration = DeAddressParserConfiguration(documentTypes.toList())

    override fun toJson(config: ToJsonConfiguration): JSONObject = JSONObject().apply {
        put("_type", _type)
        put("documentTypes", org.json.JSONArray(documentTypes))
    }
}
