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
 * A decoded barcode: its text, format and raw bytes, its outline in image pixels and normalized,
 * the document parsed from it, if any, and its image, if asked for.
 */
@Parcelize
data class BarcodeItem(
    val text: String,
    val format: BarcodeFormat,
    val rawBytes: ByteArray,
    val quad: List<PointF>,
    val quadNormalized: List<PointF>,
    val extractedDocument: GenericDocument? = null,
    val sourceImage: ImageRef? = null
) : AutoCloseable, Parcelable {

    @IgnoredOnParcel
    private var _closed = false

    override fun close() {
        if (_closed) return
        extractedDocument?.close()
        sourceImage?.close()
        _closed = true
    }

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("text", text)
        put("format", format.toJson())
        put("rawBytes", JSONArray(rawBytes.map { it.toInt() and 0xFF }))
        put("quad", JSONArray().apply { quad.forEach { put(JSONObject().put("x", it.x).put("y", it.y)) } })
        put("quadNormalized", JSONArray().apply { quadNormalized.forEach { put(JSONObject().put("x", it.x).put("y", it.y)) } })
        put("extractedDocument", extractedDocument?.toJson(config) ?: JSONObject.NULL)
        if (config.serializeImages) put("sourceImage", sourceImage?.toJson(config.imageSerializationMode) ?: JSONObject.NULL)
    }
}
