package io.gallero.sdk.image

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

/** Parameters of encode image method */
data class EncodeImageOptions(
  /** JPEG quality or PNG compression level. */
  var quality: Int = -1,
  /** If set to true the image will be optimized. */
  var optimize: Boolean = false,
  /** encoding format */
  var format: EncodingFormat = EncodingFormat.JPEG,
) : Parcelable {

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<EncodeImageOptions> = object : Parcelable.Creator<EncodeImageOptions> {
      override fun createFromParcel(parcel: Parcel): EncodeImageOptions = EncodeImageOptions(parcel)
      override fun newArray(size: Int): Array<EncodeImageOptions?> = arrayOfNulls(size)
    }

    /** Returns default object instance. */
    @JvmStatic
    fun default(): EncodeImageOptions = EncodeImageOptions()
  }

  override fun describeContents(): Int {
    return 0
  }

  /**
   * Create a new instance of [EncodeImageOptions] from the given map.
   */
  constructor(source: Map<String, Any?>) : this (
    quality = if (source.containsKey("quality")) (source["quality"] as Number).toInt() else -1,
    optimize = if (source.containsKey("optimize")) source["optimize"] as Boolean else false,
    format = if (source.containsKey("format")) EncodingFormat.fromJson(source["format"] as String) else EncodingFormat.JPEG,
  )

  /** Creates a new instance of [EncodeImageOptions] from the given Json. */
  constructor(json: JSONObject) : this(json.toMap())

  /** Returns a Json representation of this object. */
  fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()) = JSONObject().apply {
    // Keys match those the map constructor reads, so this output can be read back; a quality of -1
    // is written as is.
    put("quality", quality)
    put("optimize", optimize)
    put("format", format.toJson())
  }

  /** Returns an exact copy of this object. */
  fun clone(): EncodeImageOptions = EncodeImageOptions(
    quality = quality,
    optimize = optimize,
    format = format,
  )

  override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
    writeInt(quality)
    // Encoded as 1 or 0; the reader treats any nonzero value as true.
    writeInt(if (optimize) 1 else 0)
    // Stored by constant name, so renaming a constant makes valueOf fail when older parcels are
    // read back.
    writeString(format.name)
  }

  /**
   * Reads fields in exactly the order writeToParcel writes them: quality, optimize flag, then
   * format name. Reordering either side breaks round trips.
   */
  private constructor(parcel: Parcel) : this(
    /* quality = */ parcel.readInt(),
    /* optimize = */ parcel.readInt() != 0,
    /* format = */ EncodingFormat.valueOf(parcel.readString()!!),
  )
}
