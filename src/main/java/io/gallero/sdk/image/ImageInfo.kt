package io.gallero.sdk.image

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

/**
 * Every field is required. The map constructor uses getValue, so a missing key throws, and
 * fractional numbers are truncated (640.9 becomes 640).
 */
data class ImageInfo(
  /** Image height in pixel */
  var height: Int,
  /** Image width in pixel */
  var width: Int,
  /**
   * Maximum size in bytes which are necessary to store image in the memory.
   **/
  var maxByteSize: Int,
) : Parcelable {

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<ImageInfo> = object : Parcelable.Creator<ImageInfo> {
      override fun createFromParcel(parcel: Parcel): ImageInfo = ImageInfo(parcel)
      override fun newArray(size: Int): Array<ImageInfo?> = arrayOfNulls(size)
    }
  }

  override fun describeContents(): Int {
    return 0
  }

  /**
   * Create a new instance of [ImageInfo] from the given map.
   */
  constructor(source: Map<String, Any?>) : this (
    height = (source.getValue("height") as Number).toInt(),
    width = (source.getValue("width") as Number).toInt(),
    maxByteSize = (source.getValue("maxByteSize") as Number).toInt(),
  )

  /** Creates a new instance of [ImageInfo] from the given Json. */
  constructor(json: JSONObject) : this(json.toMap())

  /** Returns a Json representation of this object. */
  fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()) = JSONObject().apply {
    // Keys match the names the map constructor looks up, so this output can be read back.
    put("height", height)
    put("width", width)
    put("maxByteSize", maxByteSize)
  }

  /** Returns an exact copy of this object. */
  fun clone(): ImageInfo = ImageInfo(
    height = height,
    width = width,
    maxByteSize = maxByteSize,
  )

  override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
    writeInt(height)
    writeInt(width)
    writeInt(maxByteSize)
  }

  /**
   * Must read in the same order writeToParcel writes: height, width, then maxByteSize.
   */
  private constructor(parcel: Parcel) : this(
    /* height = */ parcel.readInt(),
    /* width = */ parcel.readInt(),
    /* maxByteSize = */ parcel.readInt(),
  )
}
