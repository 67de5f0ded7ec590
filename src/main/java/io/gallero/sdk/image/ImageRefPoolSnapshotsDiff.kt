/*
 * Describes how two pool snapshots differ, as a signed memory change plus three string lists named
 * removed, added and modified. It converts between a string-keyed map (reached from a JSONObject
 * through toMap), a JSONObject holding three JSON arrays, and an Android Parcel. clone builds a
 * new list for each of the three lists.
 */
package io.gallero.sdk.image

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONArray
import org.json.JSONObject

data class ImageRefPoolSnapshotsDiff internal constructor(
    var totalMemoryConsumptionDiff: Long = 0,
    var removed: List<String>,
    var added: List<String>,
    var modified: List<String>
) : Parcelable {
    /**
     * Only the memory diff is optional and defaults to 0. Each list key is required, and every
     * element is cast to String, so a missing key or a non-string entry such as a number throws.
     */
    @Suppress("UNCHECKED_CAST")
    internal constructor(source: Map<String, Any?>)
            : this(
                if (source.containsKey("totalMemoryConsumptionDiff")) (source["totalMemoryConsumptionDiff"] as Number).toLong() else 0,
                (source.getValue("removed") as List<Any?>).map { _source -> _source as String }.toList(),
                (source.getValue("added") as List<Any?>).map { _source -> _source as String }.toList(),
                (source.getValue("modified") as List<Any?>).map { _source -> _source as String }.toList()
            )

    internal constructor(json: JSONObject) : this(json.toMap())

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val json = JSONObject()
        json.put("totalMemoryConsumptionDiff", totalMemoryConsumptionDiff)
        val removedJson = JSONArray()
        removed.forEach { removedJson.put(it) }
        json.put("removed", removedJson)
        val addedJson = JSONArray()
        added.forEach { addedJson.put(it) }
        json.put("added", addedJson)
        val modifiedJson = JSONArray()
        modified.forEach { modifiedJson.put(it) }
        json.put("modified", modifiedJson)
        return json
    }

    fun clone(): ImageRefPoolSnapshotsDiff {
        return ImageRefPoolSnapshotsDiff(
            totalMemoryConsumptionDiff,
            removed.map { obj: String -> obj },
            added.map { obj: String -> obj },
            modified.map { obj: String -> obj }
        )
    }

    override fun describeContents(): Int { return 0 }

    /**
     * The write order is the long, then removed, added and modified. createFromParcel must read in
     * this same order, because a Parcel is read back sequentially.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(totalMemoryConsumptionDiff)
        dest.writeStringList(removed)
        dest.writeStringList(added)
        dest.writeStringList(modified)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ImageRefPoolSnapshotsDiff> = object : Parcelable.Creator<ImageRefPoolSnapshotsDiff> {
            override fun createFromParcel(source: Parcel): ImageRefPoolSnapshotsDiff {
                // createStringArrayList returns null for a list written as null, and the non-null
                // assertions turn that into an exception instead of building a diff with a null
                // list.
                return ImageRefPoolSnapshotsDiff(
                    totalMemoryConsumptionDiff = source.readLong(),
                    removed = source.createStringArrayList()!!,
                    added = source.createStringArrayList()!!,
                    modified = source.createStringArrayList()!!
                )
            }

            override fun newArray(size: Int): Array<ImageRefPoolSnapshotsDiff?> = arrayOfNulls(size)
        }
    }
}
