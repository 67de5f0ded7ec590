/*
 * Holds OCR text with its confidence and converts it to and from a map, a JSONObject and an
 * Android Parcel. The parcel writer and CREATOR handle text first and confidence second.
 */
package io.gallero.sdk.genericdocument

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

public data class OcrResult(
    /** OCR data */
    public val text: String,
    /** Confidence OCR data */
    public val confidence: Double,
) : Parcelable {
    /**
     * Both keys must be present or getValue throws. Confidence accepts any Number, so an integer 1
     * becomes 1.0.
     */
    public constructor(source: Map<String, Any?>) : this(
        source.getValue("text") as String,
        (source.getValue("confidence") as Number).toDouble(),
    )

    public constructor(json: JSONObject) : this(json.toMap())

    public fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val json = JSONObject()
        json.put("text", text)
        json.put("confidence", confidence)
        return json
    }

    public fun clone(): OcrResult = copy()

    override fun describeContents(): Int {
        return 0
    }

    /**
     * createFromParcel reads in this same order, so reordering one side alone breaks unparceling.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(text)
        dest.writeDouble(confidence)
    }

    public companion object {
        @JvmField
        public val CREATOR: Parcelable.Creator<OcrResult> = object : Parcelable.Creator<OcrResult> {
            override fun createFromParcel(parcel: Parcel): OcrResult {
                return OcrResult(
                    text = parcel.readString()!!,
                    confidence = parcel.readDouble(),
                )
            }

            override fun newArray(size: Int): Array<OcrResult?> {
                return arrayOfNulls(size)
            }
        }
    }
}
