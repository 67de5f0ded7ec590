/*
 * A configuration element that names one field whose date is validated, converted to and from JSON
 * tagged with its _type.
 */
package io.gallero.sdk.documentdata

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * Checks that the date in the field of the given type name is a valid date.
 */
@Parcelize
data class DateValidationConfiguration(var fieldTypeName: String) : DocumentDataExtractorConfigurationElement(), Parcelable {
    constructor(json: JSONObject) : this(json.toMap())

    /**
     * The value is read with getValue, so a missing fieldTypeName key throws
     * NoSuchElementException and a non-string value throws on the cast.
     */
    constructor(source: Map<String, Any?>) : this(
        source.getValue("fieldTypeName") as String
    )

    @IgnoredOnParcel
    override val _type: String = "DateValidationConfiguration"

    override fun clone(): DateValidationConfiguration = DateValidationConfiguration(fieldTypeName)

    override fun toJson(config: ToJsonConfiguration): JSONObject = JSONObject().apply {
        // The _type key records which element kind this JSON object holds.
        put("_type", _type)
        put("fieldTypeName", fieldTypeName)
    }
}
