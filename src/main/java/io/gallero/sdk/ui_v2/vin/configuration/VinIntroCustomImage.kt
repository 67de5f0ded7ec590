/*
 * Holds the URI of a custom intro image and converts it to and from a map, JSON and an Android
 * Parcel. JSON input goes through toMap and then the map constructor. toJson writes _type next to
 * uri, so the map factory in VinScannerIntroImage can rebuild this class from that output.
 */
package io.gallero.sdk.ui_v2.vin.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

data class VinIntroCustomImage(var uri: String) : VinScannerIntroImage(), Parcelable {
    override val _type = "VINIntroCustomImage"

    /**
     * getValue throws NoSuchElementException when "uri" is missing, and a value that is not a
     * String fails the cast.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this(
        source.getValue("uri") as String
    )

    constructor(json: JSONObject) : this(json.toMap())

    override fun clone(): VinIntroCustomImage {
        return VinIntroCustomImage(uri)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toJson(config: ToJsonConfiguration): JSONObject =
        JSONObject().apply {
            put("_type", _type)
            put("uri", uri)
        }

    /**
     * Only uri is written, so createFromParcel reads back exactly one string, in the same order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(uri)
        }
    }
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<VinIntroCustomImage> {
            override
            // The !! turns a null string read from the parcel into a NullPointerException instead
            // of building an image with no URI.
            fun createFromParcel(source: Parcel): VinIntroCustomImage =
                VinIntroCustomImage(source.readString()!!)

            override fun newArray(size: Int): Array<VinIntroCustomImage?> = arrayOfNulls(size)
        }
    }
}
