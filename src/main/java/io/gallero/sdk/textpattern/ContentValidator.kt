package io.gallero.sdk.textpattern

import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

/**
 * Decides whether text read by the text pattern scanner is accepted. The serialized form names
 * its concrete class in a "_type" entry.
 */
abstract class ContentValidator : Parcelable {
    abstract val _type: String
    abstract fun clone(): ContentValidator
    abstract fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject

    companion object {
        @JvmStatic
        operator fun invoke(source: Map<String, Any?>): ContentValidator = when (source["_type"]) {
            "DefaultContentValidator" -> DefaultContentValidator(source)
            else -> throw IllegalArgumentException("Unknown child class name: ${source["_type"]}")
        }
    }
}
