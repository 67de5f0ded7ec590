/*
 * Pairs one overall ValueSemantics with a list of per-field FieldValueSemantics. The class builds
 * from JSON or a map, deep-copies its list on clone, and serializes back with matching keys, so
 * toJson output feeds the JSON constructor.
 */
package io.gallero.sdk.documentdata

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.Parcelize
import org.json.JSONArray
import org.json.JSONObject

@Parcelize
data class CompositeFieldValueSemantics(
    val overallFieldValueSemantics: ValueSemantics,
    val fieldDetails: List<FieldValueSemantics>
) : Parcelable {
    constructor(json: JSONObject) : this(
        json.toMap()
    )

    /**
     * Both keys are required: getValue throws on a missing key, and the casts throw when
     * fieldDetails is not a list or an element is not a map.
     */
    constructor(source: Map<String, Any?>) : this(
        overallFieldValueSemantics = ValueSemantics.fromJson(source.getValue("overallFieldValueSemantics") as String),
        fieldDetails = (source.getValue("fieldDetails") as List<*>).map { value: Any? -> FieldValueSemantics(value as Map<String, Any?>) }.toList()
    )

    /**
     * Each field detail is cloned; the overall semantics value is reused as is.
     */
    fun clone(): CompositeFieldValueSemantics = CompositeFieldValueSemantics(overallFieldValueSemantics, fieldDetails.map { it.clone() })

    /**
     * The config is passed down to each field detail, but the overall value is written with its
     * own toJson; list order is preserved.
     */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("overallFieldValueSemantics", overallFieldValueSemantics.toJson())
        put("fieldDetails", JSONArray().apply { fieldDetails.forEach { put(it.toJson(config)) } })
    }

}
