/*
 * Represents the receipts intro image, which carries no settings. Its JSON holds only the _type
 * tag, and all constructors, clone and default() produce equivalent empty instances.
 */
package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONException
import org.json.JSONObject

class ReceiptsIntroImage : IntroImage, Parcelable {
  @Throws(JSONException::class)
  override fun toJson(config: ToJsonConfiguration): JSONObject = JSONObject()
    .apply { put("_type", _type) }

  override val _type = "ReceiptsIntroImage"

  override fun describeContents(): Int = 0

  override fun writeToParcel(dest: Parcel, flags: Int) {
    // Writes a single placeholder int because there are no fields; the private parcel constructor
    // reads it back so reads and writes stay paired.
    dest.writeInt(1)
  }

  constructor() : super()

  private constructor(parcel: Parcel) : this() {
    parcel.readInt()
  }

  override fun clone(): ReceiptsIntroImage = ReceiptsIntroImage()

  /**
   * Ignores the map's contents, so the JSON constructor below uses nothing from the object beyond
   * converting it.
   */
  constructor(source: Map<String, *>) : this()

  constructor(json: JSONObject) : this(json.toMap())

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<ReceiptsIntroImage> = object : Parcelable.Creator<ReceiptsIntroImage> {
      override fun createFromParcel(source: Parcel): ReceiptsIntroImage = ReceiptsIntroImage(source)
      override fun newArray(size: Int): Array<ReceiptsIntroImage?> = arrayOfNulls(size)
    }

    @JvmStatic
    fun default(): ReceiptsIntroImage = ReceiptsIntroImage()
  }
}
