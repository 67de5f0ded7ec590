/*
 * Holds the tile size for tiled quality analysis. It is carried through JSON, where a missing
 * tileSize falls back to 300, and through a hand-written Parcelable that writes just that single
 * int.
 */
package io.gallero.sdk.documentqualityanalyzer

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

/**
 * How the image is cut into tiles for the quality analysis.
 *
 * @property tileSize side of a square tile in pixels of the scaled image.
 */
data class ProcessByTileConfiguration(
    var tileSize: Int = 300
) : Parcelable {

    /**
     * Any Number is accepted, so 300.7 becomes 300 through toInt, while a null value under a
     * present key fails the cast.
     */
    constructor(source: Map<String, Any?>) : this(
        if (source.containsKey("tileSize")) (source["tileSize"] as Number).toInt() else 300
    )

    constructor(json: JSONObject) : this(json.toMap())

    fun clone(): ProcessByTileConfiguration = copy()

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("tileSize", tileSize)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(tileSize)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProcessByTileConfiguration> = object : Parcelable.Creator<ProcessByTileConfiguration> {
            // Reads back the one int that writeToParcel writes, so the two methods must change
            // together.
            override fun createFromParcel(parcel: Parcel): ProcessByTileConfiguration = ProcessByTileConfiguration(parcel.readInt())

            override fun newArray(size: Int): Array<ProcessByTileConfiguration?> = arrayOfNulls(size)
        }
    }
}
