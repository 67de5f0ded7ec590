/*
 * Holds the ordered list of configuration elements for the extractor, deep-copies it through each
 * element's clone, and maps it to and from JSON as an array under configurations.
 */
package io.gallero.sdk.documentdata

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.Parcelize
import org.json.JSONArray
import org.json.JSONObject

/**
 * Configuration of the document data extractor: the elements that set it up.
 */
@Parcelize
data class DocumentDataExtractorConfiguration(
    var configurations: List<DocumentDataExtractorConfigurationElement> = listOf(DocumentDataExtractorCommonConfiguration())
) : Parcelable {
    constructor(json: JSONObject) : this(json.toMap())

    /**
     * A missing configurations key yields the same default as the primary constructor, a single
     * common configuration. A present but empty array yields an empty list, and every entry must
     * be a map.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this(
        if (source.containsKey("configurations"))
            (source["configurations"] as List<*>).map { DocumentDataExtractorConfigurationElement(it as Map<String, Any?>) }
        else listOf(DocumentDataExtractorCommonConfiguration())
    )

    fun clone(): DocumentDataExtractorConfiguration = DocumentDataExtractorConfiguration(configurations.map { it.clone() })

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("configurations", JSONArray().apply { configurations.forEach { put(it.toJson(config)) } })
    }
}
