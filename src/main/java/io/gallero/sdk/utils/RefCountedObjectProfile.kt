/*
 * Carries an object's unique ID with its strong and serialized reference counts, convertible to
 * and from a map, JSON and a Parcel. The map and JSON constructors require "uniqueId" and treat a
 * missing count as 0; toJson writes the same three keys the map constructor reads.
 */
package io.gallero.sdk.utils

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

/**
 * Identity and reference counts of an object in a reference-counted pool.
 */
data class RefCountedObjectProfile(
  var uniqueId: String,
  var strongReferences: Int = 0,
  var serializedReferences: Int = 0,
) : Parcelable {

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<RefCountedObjectProfile> = object : Parcelable.Creator<RefCountedObjectProfile> {
      override fun createFromParcel(parcel: Parcel): RefCountedObjectProfile = RefCountedObjectProfile(parcel)
      override fun newArray(size: Int): Array<RefCountedObjectProfile?> = arrayOfNulls(size)
    }
  }

  override fun describeContents(): Int = 0

  /**
   * getValue throws NoSuchElementException when "uniqueId" is absent; a count key that is present
   * but null or not a Number fails its cast.
   */
  constructor(source: Map<String, Any?>) : this(
    uniqueId = source.getValue("uniqueId") as String,
    strongReferences = if (source.containsKey("strongReferences")) (source["strongReferences"] as Number).toInt() else 0,
    serializedReferences = if (source.containsKey("serializedReferences")) (source["serializedReferences"] as Number).toInt() else 0,
  )

  constructor(json: JSONObject) : this(json.toMap())

  fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()) = JSONObject().apply {
    put("uniqueId", uniqueId)
    put("strongReferences", strongReferences)
    put("serializedReferences", serializedReferences)
  }

  /**
   * copy gives an independent profile, since every field is a String or an Int.
   */
  fun clone(): RefCountedObjectProfile = copy()

  /**
   * The write order must match the private Parcel constructor's reads: ID, strong count,
   * serialized count.
   */
  override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
    writeString(uniqueId)
    writeInt(strongReferences)
    writeInt(serializedReferences)
  }

  /**
   * readString is asserted non-null because writeToParcel always writes the non-null ID first.
   */
  private constructor(parcel: Parcel) : this(parcel.readString()!!, parcel.readInt(), parcel.readInt())
}
