package io.gallero.sdk.barcode

import android.graphics.PointF
import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.genericdocument.GenericDocument
import io.gallero.sdk.image.ImageRef
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import org.json.JSONArray
import org.json.JSONObject

/**
 * A decoded barcode: its text, format (null when it wasn't read) and raw bytes, its outline in image
 * pixels and normalized, the document parsed from it, if any, and its image, if asked for.
 */
@Parcelize
data class BarcodeItem(
    val text: String,
    val format: BarcodeFormat?,
    val rawBytes: ByteArray,
    val quad: List<PointF>,
    val quadNormalized: List<PointF>,
    val extractedDocument: GenericDocument? = null,
    val sourceImage: ImageRef? = null,
    /** The barcode's index among those the scanner follows from frame to frame. */
    val globalIndex: Int = 0,
    /** The outline with room around the barcode for an overlay; the outline itself unless the scanner widens it. */
    val extendedQuad: List<PointF> = quad,
) : AutoCloseable, Parcelable {

    /**
     * The positional form in which the find-and-pick screen builds the item of an expected barcode from its text
     * alone: format, text, raw bytes, outline, document, normalized and extended outlines, image and index are kept;
     * the other values, which this item has no field for, are dropped.
     */
    @Suppress("UNUSED_PARAMETER")
    constructor(
        format: BarcodeFormat?, text: String, rawBytes: ByteArray, quad: List<PointF>, extractedDocument: GenericDocument?,
        quadNormalized: List<PointF>, extendedQuad: List<PointF>, list: List<Any>, otherList: List<Any>, flag: Boolean,
        sourceImage: ImageRef?, extension: String, otherFlag: Boolean, thirdFlag: Boolean, number: Int, score: Double,
        other: Any?, globalIndex: Int,
    ) : this(text, format, rawBytes, quad, quadNormalized, extractedDocument, sourceImage, globalIndex, extendedQuad)

    /** Reads what [toJson] writes; missing format, document and image are null. */
    constructor(source: Map<String, Any?>) : this(
        text = source["text"] as String,
        format = (source["format"] as String?)?.let(BarcodeFormat::fromJson),
        rawBytes = (source["rawBytes"] as List<*>).map { (it as Number).toByte() }.toByteArray(),
        quad = points(source["quad"]),
        quadNormalized = points(source["quadNormalized"]),
        extractedDocument = (source["extractedDocument"] as Map<String, Any?>?)?.let(::GenericDocument),
        sourceImage = (source["sourceImage"] as Map<String, Any?>?)?.let(ImageRef::fromJson),
    )

    @IgnoredOnParcel
    private var _closed = false

    /** A copy with its own document and its own reference to the image. */
    fun clone(): BarcodeItem = copy(extractedDocument = extractedDocument?.clone(), sourceImage = sourceImage?.let { ImageRef(it.uniqueId, true) })

    override fun close() {
        if (_closed) return
        extractedDocument?.close()
        sourceImage?.close()
        _closed = true
    }

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("text", text)
        put("format", format?.toJson() ?: JSONObject.NULL)
        put("rawBytes", JSONArray(rawBytes.map { it.toInt() and 0xFF }))
        put("quad", JSONArray().apply { quad.forEach { put(JSONObject().put("x", it.x).put("y", it.y)) } })
        put("quadNormalized", JSONArray().apply { quadNormalized.forEach { put(JSONObject().put("x", it.x).put("y", it.y)) } })
        put("extractedDocument", extractedDocument?.toJson(config) ?: JSONObject.NULL)
        if (config.serializeImages) put("sourceImage", sourceImage?.toJson(config.imageSerializationMode) ?: JSONObject.NULL)
    }
}

private fun points(list: Any?): List<PointF> =
    (list as List<*>).map { it as Map<*, *>; PointF((it["x"] as Number).toFloat(), (it["y"] as Number).toFloat()) }

/** The barcode's text; an item carries no add-on extension of its own, so nothing is appended. */
fun BarcodeItem.getTextWithExtension(): String = text
