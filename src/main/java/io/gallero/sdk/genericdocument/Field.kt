package io.gallero.sdk.genericdocument

import android.graphics.PointF
import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.image.ImageRef
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import org.json.JSONArray
import org.json.JSONObject

/**
 * A field of a scanned generic document.
 *
 * @property type Each field describes a specific information, e. g. "Date of Birth". FieldType encapsulates general information about the information extracted.
 *
 * @property value The information actually extracted (encoded as text). If there is no information recognized, this value is null.
 *
 * @property confidenceWeight The confidence weight of the field.
 *
 * @property image The image of the field, if any.
 *
 * @property polygonInRoot points in root image space describing the contour of the field on the input image.
 *
 * @property validationStatus The validation status of the field.
 *
 * @property parsedData additional data parsed from the OCR result.
 **/
@Parcelize
public data class Field(
    val type: FieldType,
    val value: OcrResult?,
    val confidenceWeight: Double = 1.0,
    val image: ImageRef? = null,
    val polygonInRoot: List<PointF>,
    val validationStatus: FieldValidationStatus = FieldValidationStatus.NONE,
    val parsedData: List<FieldParsedData> = emptyList(),
) : AutoCloseable, Parcelable {
    /**
     * Not parcelled, so a copy read back from a Parcel starts unclosed even if this instance was
     * closed.
     */
    @IgnoredOnParcel
    private var _closed: Boolean = false

    /** JSON constructor */
    @Suppress("UNCHECKED_CAST")
    public constructor(source: Map<String,Any?>) : this(
        FieldType(source.getValue("type") as Map<String, Any?>),
        if ((source.getValue("value") ?: JSONObject.NULL) != JSONObject.NULL) {
            // "value" must be present, because getValue throws when the key is missing; only an
            // explicit null or JSONObject.NULL gives a null value.
            OcrResult(source.getValue("value") as Map<String, Any?>)
        } else null,
        if (source.containsKey("confidenceWeight")) {
            (source["confidenceWeight"] as Number).toDouble()
        } else 1.0,
        if (source.containsKey("image") && (source["image"] ?: JSONObject.NULL) != JSONObject.NULL) {
            // A missing or null "image" both give no image, which matches toJson leaving the key
            // out when images are not serialized.
            ImageRef.fromJson(source["image"] as Map<String, Any?>)
        } else null,
        (source.getValue("polygonInRoot") as List<Any?>).map {
            val point = it as Map<String, Any?>
            // Each point needs numeric "x" and "y"; they are narrowed to Float for PointF.
            PointF((point["x"] as Number).toFloat(), (point["y"] as Number).toFloat())
        }.toList(),
        if (source.containsKey("validationStatus")) {
            FieldValidationStatus.fromJson(source["validationStatus"] as String)
        } else FieldValidationStatus.NONE,
        if (source.containsKey("parsedData")) {
            (source["parsedData"] as List<Any?>).map {
                FieldParsedData(it as Map<String, Any?>)
            }.toList()
        } else emptyList()
    )

    /** JSON constructor */
    public constructor(json: JSONObject) : this(json.toMap())

    public fun toJson(
        config: ToJsonConfiguration = ToJsonConfiguration.default()
    ): JSONObject = JSONObject().apply {
        put("type", type.toJson(config))
        // Null is written as JSONObject.NULL so the key is always present, as the map constructor
        // requires.
        put("value", value?.toJson(config) ?: JSONObject.NULL)
        put("confidenceWeight", confidenceWeight)
        if (config.serializeImages) {
            put("image", image?.toJson(config.imageSerializationMode) ?: JSONObject.NULL)
        }
        put("polygonInRoot", JSONArray().apply {
            polygonInRoot.forEach { put(JSONObject().put("x", it.x).put("y", it.y)) }
        })
        put("validationStatus", validationStatus.toJson())
        put("parsedData", JSONArray().apply {
            parsedData.forEach { put(it.toJson(config)) }
        })
    }

    /** Clone the field with a separate imageRef. */
    public fun clone(): Field {
        val type = this.type.clone()
        val value = this.value?.clone()
        val imageRef = this.image?.let {
            // A new ImageRef with the same uniqueId, so each Field holds and closes its own
            // ImageRef object.
            ImageRef(it.uniqueId, true)
        }
        val polygonInRoot = this.polygonInRoot.map {
            // PointF is mutable; copying keeps later edits to either polygon from reaching the
            // other.
            PointF(it.x, it.y)
        }
        val parsedData = this.parsedData.map { it.clone() }
        return Field(
            type = type,
            value = value,
            confidenceWeight = this.confidenceWeight,
            image = imageRef,
            polygonInRoot = polygonInRoot,
            validationStatus = this.validationStatus,
            parsedData = parsedData
        )
    }

    override fun close() {
        // Repeat calls return early, so the image is closed at most once per instance.
        if (_closed) return
        image?.close()
        _closed = true
    }
}
