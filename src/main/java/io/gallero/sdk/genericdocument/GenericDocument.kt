/*
 * Holds one recognized document as a tree (type, fields, nested child documents, corner points in
 * its own and in root coordinates, an optional crop image and confidence values) and converts it
 * between a key/value map or JSON object, an Android Parcel and an in-memory copy. The map
 * constructor requires the "type", "fields", "children", "quad" and "quadInRoot" keys and falls
 * back to null or 0.0 for the rest. Child documents pass recursively through the same constructor,
 * toJson, clone, close and parcel code. writeToParcel and createFromParcel must keep the same
 * field order.
 */
package io.gallero.sdk.genericdocument

import android.graphics.PointF
import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.image.ImageRef
import kotlinx.parcelize.parcelableCreator
import org.json.JSONArray
import org.json.JSONObject

/**
 * Generic document recognition result.
 *
 * This document is constructed from [GenericDocumentType] and detected [fields] and [children].
 */
data class GenericDocument(
  /** The type of the [GenericDocument]. */
  val type: GenericDocumentType,
  /** A result of field recognition. */
  val fields: List<Field>,
  /** Detected fields that are described by nested document types. */
  val children: List<GenericDocument>,
  /** Detected document quadrilateral. */
  val quad: List<PointF>,
  /** Document quadrilateral in root document coordinates. */
  val quadInRoot: List<PointF>,
  /** Optional cropped document image. */
  val crop: ImageRef? = null,
  /** Document recognition confidence. */
  val confidence: Double = 0.0,
  /** Document recognition confidence weight. */
  val confidenceWeight: Double = 0.0
) : AutoCloseable, Parcelable {

  /** @suppress */
  constructor(source: Map<String, Any?>) : this(
    GenericDocumentType(source.getValue("type") as Map<String, Any?>),
    (source.getValue("fields") as List<Any?>).map { Field(it as Map<String, Any?>) }.toList(),
    (source.getValue("children") as List<Any?>).map { GenericDocument(it as Map<String, Any?>) }.toList(),
    (source.getValue("quad") as List<Any?>).map {
      // Each point must be a map with numeric "x" and "y"; casting to Number accepts either an Int
      // or a Double, so 3 becomes 3.0f, while a missing coordinate makes the cast throw.
      val point = it as Map<String, Any?>
      PointF((point["x"] as Number).toFloat(), (point["y"] as Number).toFloat())
    }.toList(),
    (source.getValue("quadInRoot") as List<Any?>).map {
      val point = it as Map<String, Any?>
      PointF((point["x"] as Number).toFloat(), (point["y"] as Number).toFloat())
    }.toList(),
    // A missing or JSON-null crop is read as no crop
    if (source.containsKey("crop") && (source["crop"] ?: JSONObject.NULL) != JSONObject.NULL)
      ImageRef.fromJson(source["crop"] as Map<String, Any?>)
    else null,
    if (source.containsKey("confidence")) (source["confidence"] as Number).toDouble() else 0.0,
    if (source.containsKey("confidenceWeight")) (source["confidenceWeight"] as Number).toDouble() else 0.0
  )

  /** @suppress */
  constructor(json: JSONObject) : this(json.toMap())

  /** Converts object to JSON presentation. */
  fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject =
    JSONObject().apply {
      put("type", type.toJson(config))
      put("fields", JSONArray().apply { fields.forEach { put(it.toJson(config)) } })
      put("children", JSONArray().apply { children.forEach { put(it.toJson(config)) } })
      put("quad", JSONArray().apply { quad.forEach { put(JSONObject().put("x", it.x).put("y", it.y)) } })
      put("quadInRoot", JSONArray().apply { quadInRoot.forEach { put(JSONObject().put("x", it.x).put("y", it.y)) } })
      // The crop key is left out entirely when image serialization is off; when it is on, a null
      // crop is written as JSON null, which the map constructor reads back as no crop.
      if (config.serializeImages) put("crop", crop?.toJson(config.imageSerializationMode) ?: JSONObject.NULL)
      put("confidence", confidence)
      put("confidenceWeight", confidenceWeight)
    }

  /**
   * Makes a deep copy with new PointF instances, so changing a copy's points leaves the original
   * unchanged; the crop is rebuilt from its uniqueId rather than shared.
   */
  fun clone(): GenericDocument {
    return GenericDocument(
      type = type.clone(),
      fields = fields.map { it.clone() },
      children = children.map { it.clone() },
      quad = quad.map { PointF(it.x, it.y) },
      quadInRoot = quadInRoot.map { PointF(it.x, it.y) },
      crop = crop?.let { ImageRef(it.uniqueId, true) },
      confidence = confidence,
      confidenceWeight = confidenceWeight,
    )
  }

  /**
   * Records that this document's resources were already released.
   */
  private var _closed = false

  /** @suppress */
  override fun close() {
    // Returning early makes repeated close calls release the fields, children and crop only once.
    if (_closed) return
    fields.forEach { it.close() }
    children.forEach { it.close() }
    crop?.close()
    _closed = true
  }

  /** @suppress */
  override fun writeToParcel(dest: Parcel, flags: Int) {
    // Each list is written as its size followed by its items, and createFromParcel reads values
    // back in exactly this order, so the two methods must change together.
    type.writeToParcel(dest, flags)
    dest.writeInt(fields.size)
    fields.forEach { it.writeToParcel(dest, flags) }
    dest.writeInt(children.size)
    children.forEach { it.writeToParcel(dest, flags) }
    dest.writeInt(quad.size)
    quad.forEach { dest.writeParcelable(it, flags) }
    dest.writeInt(quadInRoot.size)
    quadInRoot.forEach { dest.writeParcelable(it, flags) }
    // writeParcelable also accepts a null crop, which createFromParcel reads back as null.
    dest.writeParcelable(crop, flags)
    dest.writeDouble(confidence)
    dest.writeDouble(confidenceWeight)
  }

  /** @suppress */
  override fun describeContents() = 0

  companion object CREATOR : Parcelable.Creator<GenericDocument> {
    /**
     * (1..n) is empty when the stored size is 0, which gives an empty list, while a size of 3
     * reads three items; child documents are read recursively through this same creator.
     */
    override fun createFromParcel(parcel: Parcel): GenericDocument = GenericDocument(
      GenericDocumentType.CREATOR.createFromParcel(parcel),
      (1..parcel.readInt()).map { parcelableCreator<Field>().createFromParcel(parcel) },
      (1..parcel.readInt()).map { GenericDocument.CREATOR.createFromParcel(parcel) },
      (1..parcel.readInt()).map { parcel.readParcelable<PointF>(GenericDocument::class.java.classLoader)!! },
      (1..parcel.readInt()).map { parcel.readParcelable<PointF>(GenericDocument::class.java.classLoader)!! },
      parcel.readParcelable(GenericDocument::class.java.classLoader),
      parcel.readDouble(),
      parcel.readDouble(),
    )

    /**
     * Returns an array of the requested size with every slot null, as Parcelable.Creator requires.
     */
    override fun newArray(size: Int): Array<GenericDocument?> {
      return arrayOfNulls(size)
    }
  }
}
