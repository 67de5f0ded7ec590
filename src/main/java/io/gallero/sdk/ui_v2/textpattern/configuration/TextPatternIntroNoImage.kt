/*
 * Selects the intro image case that holds no data. Its constructors ignore any map or JSON they
 * are given, and clone and default both return a new blank instance.
 */
package io.gallero.sdk.ui_v2.textpattern.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

/**
 * There will be no image displayed
 */
class TextPatternIntroNoImage() : TextPatternScannerIntroImage(), Parcelable {
  override val _type = "TextPatternIntroNoImage"

  constructor(source: Map<String, Any?>) : this()

  constructor(json: JSONObject) : this(json.toMap())

  override fun clone(): TextPatternIntroNoImage {
    return TextPatternIntroNoImage()
  }

  override fun describeContents(): Int {
    return 0
  }

  override fun toJson(config: ToJsonConfiguration): JSONObject =
    JSONObject().also {
      // The output has only the _type key, and the JSON constructor reads nothing back, so any
      // extra keys are dropped.
      it.put("_type", _type)
    }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    // Mirrored by the readInt in the CREATOR; the value is not checked on read.
    parcel.writeInt(1)
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<TextPatternIntroNoImage> = object : Parcelable.Creator<TextPatternIntroNoImage> {
      override fun createFromParcel(parcel: Parcel): TextPatternIntroNoImage {
        parcel.readInt()
        return TextPatternIntroNoImage()
      }

      override fun newArray(size: Int): Array<TextPatternIntroNoImage?> {
        return arrayOfNulls(size)
      }
    }

    @JvmStatic
    fun default(): TextPatternIntroNoImage = TextPatternIntroNoImage()
  }
}
