package io.gallero.sdk.ui_v2.common

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

/**
 * Timeouts configuration.
 *
 * @property autoCancelTimeout Time after which scanning will be automatically cancelled.
 * @property initialScanDelay Initial delay before starting scanning.
 */
data class Timeouts(
    var autoCancelTimeout: Int = 0,
    var initialScanDelay: Int = 0
) : Parcelable {

  /**
   * A missing key falls back to 0. A present key must hold a non-null Number, or the cast throws.
   * Fractional values are truncated by toInt, so 2.9 becomes 2.
   */
  constructor(source: Map<String, Any?>) : this(
    autoCancelTimeout = if (source.containsKey("autoCancelTimeout")) (source["autoCancelTimeout"] as Number).toInt() else 0,
    initialScanDelay = if (source.containsKey("initialScanDelay")) (source["initialScanDelay"] as Number).toInt() else 0
  )

  constructor(json: JSONObject) : this(json.toMap())

  /**
   * Converts a `Timeouts` instance into JSON data.
   * @param config Configuration for the JSON conversion.
   *
   * @return JSON data representation of this object.
   */
  fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
    // The config argument is not used here; both fields are written as plain ints.
    return JSONObject().apply {
      put("autoCancelTimeout", autoCancelTimeout)
      put("initialScanDelay", initialScanDelay)
    }
  }

  /**
   *
   * @return a copy of this object
   */
  fun clone(): Timeouts {
    return Timeouts(
      autoCancelTimeout = this.autoCancelTimeout,
      initialScanDelay = this.initialScanDelay,
    )
  }

  override fun describeContents() = 0

  /**
   * The write order is the parcel layout. createFromParcel must read autoCancelTimeout first, then
   * initialScanDelay.
   */
  override fun writeToParcel(parcel: Parcel, p1: Int) {
    parcel.writeInt(autoCancelTimeout)
    parcel.writeInt(initialScanDelay)
  }

  class Creator : Parcelable.Creator<Timeouts> {
    override fun newArray(size: Int): Array<out Timeouts?> {
      return arrayOfNulls(size)
    }

    override fun createFromParcel(parcel: Parcel): Timeouts {
      return Timeouts(
        parcel.readInt(),
        parcel.readInt()
      )
    }
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<Timeouts> = Creator()

    @JvmStatic
    fun default(): Timeouts {
      return Timeouts(
        autoCancelTimeout = 0,
        initialScanDelay = 0,
      )
    }
  }
}
