/*
 * Describes an intro image variant with no configurable state, so all instances serialise the same
 * way. The map and JSON constructors discard their input, and toJson writes only the type tag. The
 * parcel round trip writes one int, which the CREATOR reads and ignores before building a fresh
 * instance.
 */
package io.gallero.sdk.ui_v2.textpattern.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

/**
 * Intro image showing a shipping container.
 */
class TextPatternIntroShippingContainer() : TextPatternScannerIntroImage(), Parcelable {
  override val _type = "TextPatternIntroShippingContainer"

  constructor(source: Map<String, Any?>) : this()

  constructor(json: JSONObject) : this(json.toMap())

  /**
   * A new instance is returned rather than this. With no state the two can be told apart only by
   * reference, since equals is not overridden.
   */
  override fun clone(): TextPatternIntroShippingContainer {
    return TextPatternIntroShippingContainer()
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
    val CREATOR: Parcelable.Creator<TextPatternIntroShippingContainer> = object : Parcelable.Creator<TextPatternIntroShippingContainer> {
      override fun createFromParcel(parcel: Parcel): TextPatternIntroShippingContainer {
        parcel.readInt()
        return TextPatternIntroShippingContainer()
      }

      override fun newArray(size: Int): Array<TextPatternIntroShippingContainer?> {
        return arrayOfNulls(size)
      }
    }

    @JvmStatic
    fun default(): TextPatternIntroShippingContainer = TextPatternIntroShippingContainer()
  }
}
