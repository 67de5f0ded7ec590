/*
 * Describes a barcode value the user is expected to scan, with an optional title and image and a
 * count that defaults to 1. It converts to and from a map or JSONObject, JSON output and a Parcel.
 * Its properties are var, so an instance can be changed in place, and clone gives an independent
 * instance.
 */
package io.gallero.sdk.ui_v2.barcode.configuration

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.Stable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

@Stable
data class ExpectedBarcode(
    var barcodeValue: String,
    var title: String? = null,
    var image: String? = null,
    var count: Int = 1,
) : Parcelable {
    /**
     * Tries to map from one layer to the next layer.
     */
    constructor(src: Map<String, Any?>) : this(
        barcodeValue = src.getValue("barcodeValue") as String,
        title = if (src.containsKey("title") && src["title"] != null && src["title"] != JSONObject.NULL) src["title"] as String else null,
        image = if (src.containsKey("image") && src["image"] != null && src["image"] != JSONObject.NULL) src["image"] as String else null,
        count = if (src.containsKey("count")) (src["count"] as Number).toInt() else 1,
    )

    /**
     * The map constructor requires barcodeValue (getValue throws when it is absent). Title and
     * image become null when missing, null or JSONObject.NULL, and count defaults to 1, with toInt
     * dropping any fraction, so 2.7 becomes 2.
     */
    constructor(json: JSONObject) : this(src = json.toMap())

    override fun describeContents(): Int = 0

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val json = JSONObject()
        json.put("barcodeValue", barcodeValue)
        // Null is written as JSONObject.NULL so the key stays present, and the map constructor
        // reads it back as null.
        json.put("title", title ?: JSONObject.NULL)
        json.put("image", image ?: JSONObject.NULL)
        json.put("count", count)
        return json
    }

    fun clone(): ExpectedBarcode {
        return ExpectedBarcode(
            barcodeValue = barcodeValue,
            title = title,
            image = image,
            count = count,
        )
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(barcodeValue)
        // writeString accepts null and readString returns it, so nullable fields survive the
        // Parcel as long as the write order matches CREATOR.
        dest.writeString(title)
        dest.writeString(image)
        dest.writeInt(count)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ExpectedBarcode> = object : Parcelable.Creator<ExpectedBarcode> {
            override fun createFromParcel(parcel: Parcel): ExpectedBarcode = with(parcel) {
                return ExpectedBarcode(
                    barcodeValue = readString()!!,
                    title = readString(),
                    image = readString(),
                    count = readInt(),
                )
            }

            override fun newArray(size: Int): Array<ExpectedBarcode?> = arrayOfNulls(size)
        }
    }
}
