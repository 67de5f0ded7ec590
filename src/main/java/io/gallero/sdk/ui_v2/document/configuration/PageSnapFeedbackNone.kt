/*
 * Represents the page snap feedback choice that has no settings. Its JSON output holds only the
 * type tag, and every constructor, clone and default() yields an equivalent empty instance.
 */
package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONException
import org.json.JSONObject

/** Page snap feedback mode that shows no feedback. */
class PageSnapFeedbackNone : PageSnapFeedbackMode, Parcelable {

  /**
   * Consumes the single int written by writeToParcel so reads and writes stay paired; the value
   * itself is discarded.
   */
  private constructor(parcel: Parcel) : this() {
    parcel.readInt()
  }

  @Throws(JSONException::class)
  override fun toJson(config: ToJsonConfiguration): JSONObject =
    JSONObject().apply { put("_type", _type) }

  override val _type = "PageSnapFeedbackNone"

  override fun describeContents(): Int = 0

  override fun writeToParcel(dest: Parcel, flags: Int) {
    // Writes one placeholder int because the class has no fields; createFromParcel reads it back
    // through the private constructor.
    dest.writeInt(1)
  }

  constructor() : super()

  override fun clone() = PageSnapFeedbackNone()

  /**
   * Map contents are ignored, so any map, empty included, gives the same instance as the no-arg
   * constructor.
   */
  constructor(source: Map<String, *>) : this()

  constructor(json: JSONObject) : this(json.toMap())

  companion object {
    @JvmField val CREATOR: Parcelable.Creator<PageSnapFeedbackNone> = object : Parcelable.Creator<PageSnapFeedbackNone> {
      override fun createFromParcel(source: Parcel): PageSnapFeedbackNone = PageSnapFeedbackNone(source)
      override fun newArray(size: Int): Array<PageSnapFeedbackNone?> = arrayOfNulls(size)
    }

    @JvmStatic
    fun default(): PageSnapFeedbackNone = PageSnapFeedbackNone()
  }
}
