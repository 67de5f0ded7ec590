/*
 * A configuration element with no settings. Its JSON carries only the _type tag, which is spelled
 * MRZFallbackConfiguration in capitals, unlike the class name.
 */
package io.gallero.sdk.documentdata

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * Falls back to the MRZ when a document is not recognized otherwise.
 */
@Parcelize
class MrzFallbackConfiguration() : DocumentDataExtractorConfigurationElement(), Parcelable {
    constructor(json: JSONObject) : this(json.toMap())

    constructor(source: Map<String, Any?>) : this()

    /**
     * This property is kept out of the parcel, and each instance sets it again from this
     * initializer.
     */
    @IgnoredOnParcel
    override val _type: String = "MRZFallbackConfiguration"

    override fun clone(): MrzFallbackConfiguration = MrzFallbackConfiguration()

    override fun toJson(config: ToJsonConfiguration): JSONObject = JSONObject().apply {
        put("_type", _type)
    }
}
