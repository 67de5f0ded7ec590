/*
 * Pairs a field type name with a ValueSemantics value and maps the pair to and from JSON, with the
 * semantics stored as the enum constant name.
 */
package io.gallero.sdk.documentdata

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * What the value of the field of the given type name means.
 */
@Parcelize
data class FieldValueSemantics(
    val fieldTypeName: String,
    val semantics: ValueSemantics
) : Parcelable {
    constructor(json: JSONObject) : this(json.toMap())

    /**
     * Both keys are required through getValue, and an unknown semantics name makes
     * ValueSemantics.fromJson throw.
     */
    constructor(source: Map<String, Any?>) : this(
        source.getValue("fieldTypeName") as String,
        ValueSemantics.fromJson(source.getValue("semantics") as String)
    )

    /**
     * A plain copy suffices because a String and an enum constant are both immutable.
     */
    fun clone(): FieldValueSemantics = copy()

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("fieldTypeName", fieldTypeName)
        put("semantics", semantics.toJson())
    }
}
