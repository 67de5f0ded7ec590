package io.gallero.sdk.image

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

/**
 * Both values default to 0. The map constructor uses 0 only when a key is absent; a key that is
 * present with a null or non-number value throws.
 */
data class ImageProfile(
  var bitmapMemoryConsumption: Int = 0,
  var hibernationMemoryConsumption: Int = 0,
) : Parcelable {

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<ImageProfile> = object : Parcelable.Creator<ImageProfile> {
      override fun createFromParcel(parcel: Parcel): ImageProfile = ImageProfile(parcel)
      override fun newArray(size: Int): Array<ImageProfile?> = arrayOfNulls(size)
    }

    /** Returns default object instance. */
    @JvmStatic
    fun default(): ImageProfile = ImageProfile()
  }

  override fun describeContents(): Int {
    return 0
  }

  /**
   * Create a new instance of [ImageProfile] from the given map.
   */
  constructor(source: Map<String, Any?>) : this (
    bitmapMemoryConsumption = if (source.containsKey("bitmapMemoryConsumption")) (source["bitmapMemoryConsumption"] as Number).toInt() else 0,
    hibernationMemoryConsumption = if (source.containsKey("hibernationMemoryConsumption")) (source["hibernationMemoryConsumption"] as Number).toInt() else 0,
  )

  /** Creates a new instance of [ImageProfile] from the given Json. */
  constructor(json: JSONObject) : this(json.toMap())

  /** Returns a Json representation of this object. */
  fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()) = JSONObject().apply {
    // Keys match the map constructor's lookups; a misspelled key here would silently read back as
    // 0.
    put("bitmapMemoryConsumption", bitmapMemoryConsumption)
    put("hibernationMemoryConsumption", hibernationMemoryConsumption)
  }

  /** Returns an exact copy of this object. */
  fun clone(): ImageProfile = ImageProfile(
    bitmapMemoryConsumption = bitmapMemoryConsumption,
    hibernationMemoryConsumption = hibernationMemoryConsumption,
  )

  override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
    writeInt(bitmapMemoryConsumption)
    writeInt(hibernationMemoryConsumption)
  }

  /**
   * Read order must match writeToParcel: bitmap consumption first, then hibernation consumption.
   */
  private constructor(parcel: Parcel) : this(
    /* bitmapMemoryConsumption = */ parcel.readInt(),
    /* hibernationMemoryConsumption = */ parcel.readInt(),
  )
}
