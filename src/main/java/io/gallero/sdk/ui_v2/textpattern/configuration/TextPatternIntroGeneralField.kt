/*
 * Describes an intro image variant with no fields, so instances differ only by reference. The map
 * and JSON constructors drop their input, clone and default return a new empty object, and toJson
 * writes just the type tag.
 */
package io.gallero.sdk.ui_v2.textpattern.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

/**
 * Intro image showing a general field.
 */
class TextPatternIntroGeneralField() : TextPatternScannerIntroImage(), Parcelable {
  override val _type = "TextPatternIntroGeneralField"

  constructor(source: Map<String, Any?>) : this()

  constructor(json: JSONObject) : this(json.toMap())

  override fun clone(): TextPatternIntroGeneralField {
    return TextPatternIntroGeneralField()
  }

  override fun describeContents(): Int {
    return 0
  }

  override fun toJson(config: ToJsonConfiguration): JSONObject =
    JSONObject().also {
      it.put("_type", _type)
    }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    // The written int carries no meaning. createFromParcel reads it back unchecked, and changing
    // one side without the other would misalign any data read after it.
    parcel.writeInt(1)
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<TextPatternIntroGeneralField> = object : Parcelable.Creator<TextPatternIntroGeneralField> {
      override fun createFromParcel(parcel: Parcel): TextPatternIntroGeneralField {
        parcel.readInt()
        return TextPatternIntroGeneralField()
      }

      override fun newArray(size: Int): Array<TextPatternIntroGeneralField?> {
        return arrayOfNulls(size)
      }
    }

    @JvmStatic
    fun default(): TextPatternIntroGeneralField = TextPatternIntroGeneralField()
  }
}
