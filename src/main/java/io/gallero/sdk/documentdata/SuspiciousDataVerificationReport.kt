package io.gallero.sdk.documentdata

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.Parcelize
import org.json.JSONArray
import org.json.JSONObject

/**
 * Checks that no field marks the document as a specimen or cancelled.
 *
 * @property status the outcome
 * @property fieldTypeNames the type names of the fields that failed the check
 */
@Parcelize
data class SuspiciousDataVerificationReport(
    val status: DocumentVerificationStatus,
    val fieldTypeNames: List<String> = emptyList()
) : Parcelable {
    constructor(json: JSONObject) : this(json.toMap())

    constructor(source: Map<String, Any?>) : this(
        DocumentVerificationStatus.fromJson(source.getValue("status") as String),
        (source.getValue("fieldTypeNames") as List<*>).map { it as String }
    )

    fun clone(): SuspiciousDataVerificationReport = copy(fieldTypeNames = fieldTypeNames.toList())

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("status", status.toJson())
        put("fieldTypeNames", JSONArray(fieldTypeNames))
    }
}
