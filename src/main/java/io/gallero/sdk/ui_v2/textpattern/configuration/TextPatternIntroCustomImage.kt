/*
 * Describes an intro image loaded from a URI string, which is the only state the class keeps.
 * Instances come from a map, from JSON through toMap, or from a parcel. They leave through toJson,
 * as the type tag plus uri, or through writeToParcel, as the bare string.
 */
package io.gallero.sdk.ui_v2.textpattern.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

/**
 * Intro image loaded from a custom URI.
 */
data class TextPatternIntroCustomImage(
  var uri: String
) : TextPatternScannerIntroImage(), Parcelable {
  override val _type = "TextPatternIntroCustomImage"

  /**
   * The key "uri" must be present and must hold a String. A missing key makes getValue throw, and
   * any other value, null included, fails the cast.
   */
  constructor(source: Map<String, Any?>) : this (
    uri = source.getValue("uri") as String
  )

  constructor(json: JSONObject) : this(json.toMap())

  override fun clone(): TextPatternIntroCustomImage {
    return TextPatternIntroCustomImage(
      uri = uri
    )
  }

  override fun describeContents(): Int {
    return 0
  }

  override fun toJson(config: ToJsonConfiguration): JSONObject =
    JSONObject().also {
      it.put("_type", _type)
      it.put("uri", uri)
    }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(uri)
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<TextPatternIntroCustomImage> = object : Parcelable.Creator<TextPatternIntroCustomImage> {
      override fun createFromParcel(parcel: Parcel): TextPatternIntroCustomImage {
        return TextPatternIntroCustomImage(
          uri = parcel.readString()!!
        )
      }

      override fun newArray(size: Int): Array<TextPatternIntroCustomImage?> {
        return arrayOfNulls(size)
      }
    }
  }
}
