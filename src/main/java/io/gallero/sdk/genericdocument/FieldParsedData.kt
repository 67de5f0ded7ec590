package io.gallero.sdk.genericdocument

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * Additional parsed data from an OCR [Field]
 *
 * @property type The format type of the parsing data.
 * @property value The parsing data.
 */
@Parcelize
public data class FieldParsedData(
    val type: FieldDataFormat,
    val value: String
) : Parcelable {
    /** JSON constructor */
    public constructor(source: Map<String,Any?>) : this(
        FieldDataFormat.fromJson(source.getValue("type") as String),
        source.getValue("value") as String
    )

    /** JSON constructor */
    public constructor(json: JSONObject) : this(json.toMap())

    public fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject =
        JSONObject().apply {
            put("type", type.toJson())
            // Both keys are always written, since the map constructor's getValue calls throw if
            // either is missing.
            put("value", value)
        }

    /**
     * Both properties are immutable, so copying them field by field gives a complete clone.
     */
    public fun clone(): FieldParsedData = FieldParsedData(
        type = type, value = value
    )
}
