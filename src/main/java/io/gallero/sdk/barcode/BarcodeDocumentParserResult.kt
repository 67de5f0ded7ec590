package io.gallero.sdk.barcode

import android.os.Parcelable

import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.genericdocument.GenericDocument

import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

import org.json.JSONObject

/**
 * The result of the [io.gallero.sdk.barcode.BarcodeDocumentParser.parse]
 *
 * @param success If the parser was able to find, a document in the passed raw string.
 * @param parsedDocument The parsed document, if [success] is true. Otherwise null.
 */
@Parcelize
data class BarcodeDocumentParserResult(
    val success: Boolean,
    val parsedDocument: GenericDocument?
) : AutoCloseable, Parcelable {

    /**
     * Not parcelled, so a copy rebuilt from a parcel starts unclosed.
     */
    @IgnoredOnParcel
    private var _closed = false

    /**
     * getValue throws if a key is missing. A Kotlin null or JSONObject.NULL both give a null
     * parsedDocument.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this(
        source.getValue("success") as Boolean,
        if ((source.getValue("parsedDocument") ?: JSONObject.NULL) != JSONObject.NULL)
            GenericDocument(source.getValue("parsedDocument") as Map<String, Any?>)
        else
            null
    )

    constructor(json: JSONObject) : this(json.toMap())

    /**
     * The copy gets parsedDocument.clone_2() rather than the same reference.
     */
    fun clone_2(): BarcodeDocumentParserResult {
        return BarcodeDocumentParserResult(success, parsedDocument?.clone())
    }

    /**
     * A repeated close returns early and does not close parsedDocument twice.
     */
    override fun close() {
        if (_closed) {
            return
        }
        parsedDocument?.close()
        _closed = true
    }

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val json = JSONObject()
        json.put("success", success)
        // A null document is written as JSONObject.NULL, so the key is kept for the map
        // constructor.
        json.put("parsedDocument", if (parsedDocument != null) parsedDocument.toJson(config) else JSONObject.NULL)
        return json
    }
}
