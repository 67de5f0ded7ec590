/*
 * Describes a stateless intro image variant. Nothing is read from the source map or JSON, and each
 * clone or default call yields a new instance with nothing to set it apart from any other.
 * Serialisation keeps only the type tag for JSON and a single int for a parcel.
 */
package io.gallero.sdk.ui_v2.textpattern.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

/**
 * Intro image showing a meter device.
 */
class TextPatternIntroMeterDevice() : TextPatternScannerIntroImage(), Parcelable {
  override val _type = "TextPatternIntroMeterDevice"

  /**
   * Accepts any map, including an empty one, since no keys are read.
   */
  constructor(source: Map<String, Any?>) : this()

  constructor(json: JSONObject) : this(json.toMap())

  override fun clone(): TextPatternIntroMeterDevice {
    return TextPatternIntroMeterDevice()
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
    val CREATOR: Parcelable.Creator<TextPatternIntroMeterDevice> = object : Parcelable.Creator<TextPatternIntroMeterDevice> {
      override fun createFromParcel(parcel: Parcel): TextPatternIntroMeterDevice {
        // Consumes the int from writeToParcel, so the parcel position ends past this object.
        parcel.readInt()
        return TextPatternIntroMeterDevice()
      }

      override fun newArray(size: Int): Array<TextPatternIntroMeterDevice?> {
        return arrayOfNulls(size)
      }
    }

    @JvmStatic
    fun default(): TextPatternIntroMeterDevice = TextPatternIntroMeterDevice()
  }
}
