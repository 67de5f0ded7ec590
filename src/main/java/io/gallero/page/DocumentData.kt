package io.gallero.page

import io.gallero.common.toMap
import org.json.JSONArray
import org.json.JSONObject

/**
 * The stored form of a document: its id, the size limit of its page images and its pages in
 * order.
 */
data class DocumentData(
    val uuid: String,
    val documentImageSizeLimit: Int,
    val pages: List<PageData> = listOf()
) {
    constructor(source: Map<String, Any?>) : this(
        uuid = source.getValue("uuid") as String,
        documentImageSizeLimit = (source.getValue("documentImageSizeLimit") as Number).toInt(),
        pages = (source["pages"] as List<Map<String, Any?>>?)?.map { PageData(it) } ?: listOf()
    )

    constructor(json: JSONObject) : this(toMap(json))

    fun toJson(): JSONObject = JSONObject().apply {
        put("uuid", uuid)
        put("documentImageSizeLimit", documentImageSizeLimit)
        put("pages", JSONArray().apply { pages.forEach { put(it.toJson()) } })
    }
}
