/*
 * Holds a document's type names and optional list index, and moves them between a map or
 * JSONObject, a JSONObject built by toJson, and an Android Parcel. The parcel writer and CREATOR
 * must keep the same field order and the same presence flag for listIndex.
 */
package io.gallero.sdk.genericdocument

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

public data class GenericDocumentType(
    public val name: String,
    public val fullName: String,
    public val normalizedName: String,
    /**
     *  List index of the given document when it presents an element of the list.
     */
    public val listIndex: Int? = null,
) : Parcelable {
    /**
     * The three name keys must be present or getValue throws. A missing, null or JSONObject.NULL
     * listIndex gives null, and any Number is cut by toInt, so 2.0 becomes 2.
     */
    public constructor(source: Map<String, Any?>) : this(
        source.getValue("name") as String,
        source.getValue("fullName") as String,
        source.getValue("normalizedName") as String,
        (source["listIndex"].takeIf { it != null && it != JSONObject.NULL } as Number?)?.toInt(),
    )

    public constructor(json: JSONObject) : this(json.toMap())

    public fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val json = JSONObject()
        json.put("name", name)
        json.put("fullName", fullName)
        json.put("normalizedName", normalizedName)
        // Writes JSONObject.NULL instead of leaving the key out, and the map constructor turns it
        // back into null.
        json.put("listIndex", listIndex ?: JSONObject.NULL)
        return json
    }

    public fun clone(): GenericDocumentType = copy()

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(fullName)
        dest.writeString(normalizedName)
        // A 1 flag followed by the index marks presence and a lone 0 marks null, so listIndex 3 is
        // written as 1 then 3.
        listIndex?.also {
            dest.writeInt(1)
            dest.writeInt(it)
        } ?: run {
            dest.writeInt(0)
        }
    }

    public companion object {
        @JvmField
        public val CREATOR: Parcelable.Creator<GenericDocumentType> =
            object : Parcelable.Creator<GenericDocumentType> {
                override fun createFromParcel(parcel: Parcel): GenericDocumentType {
                    return GenericDocumentType(
                        name = parcel.readString()!!,
                        fullName = parcel.readString()!!,
                        normalizedName = parcel.readString()!!,
                        listIndex = if (parcel.readInt() == 0) null else parcel.readInt(),
                    )
                }

                override fun newArray(size: Int): Array<GenericDocumentType?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
