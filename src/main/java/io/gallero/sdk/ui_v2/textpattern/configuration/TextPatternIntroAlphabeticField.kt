/*
 * Describes an intro image variant that holds no data of its own, so all instances are
 * interchangeable. The map and JSON constructors ignore their input, clone and default just build
 * a fresh instance, and toJson emits only the type tag. Parcelling writes a single int that the
 * CREATOR reads back and throws away, so the two sides must stay paired.
 */
package io.gallero.sdk.ui_v2.textpattern.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

/**
 * Intro image showing an alphabetic field.
 */
class TextPatternIntroAlphabeticField() : TextPatternScannerIntroImage(), Parcelable {
  /**
   * This is the only value toJson emits for this class, under the _type key.
   */
  override val _type = "TextPatternIntroAlphabeticField"

  constructor(source: Map<String, Any?>) : this()

  constructor(json: JSONObject) : this(json.toMap())

  override fun clone(): TextPatternIntroAlphabeticField {
    return TextPatternIntroAlphabeticField()
  }

  override fun describeContents(): Int {
    return 0
  }

  override fun toJson(config: ToJsonConfiguration): JSONObject =
    JSONObject().also {
      it.put("_type", _type)
    }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeInt(1)
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<TextPatternIntroAlphabeticField> = object : Parcelable.Creator<TextPatternIntroAlphabeticField> {
      override fun createFromParcel(parcel: Parcel): TextPatternIntroAlphabeticField {
        parcel.readInt()
        return TextPatternIntroAlphabeticField()
      }

      override fun newArray(size: Int): Array<TextPatternIntroAlphabeticField?> {
        return arrayOfNulls(size)
      }
    }

    @JvmStatic
    fun default(): TextPatternIntroAlphabeticField = TextPatternIntroAlphabeticField()
  }
}
