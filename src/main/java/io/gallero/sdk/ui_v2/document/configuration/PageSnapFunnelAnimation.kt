/*
 * Holds the funnel animation variant of page snap feedback, whose only setting is an overlay
 * color. The color round-trips through a Parcel and serializes as a nested JSON object under
 * overlayColor, beside the _type tag. The object can be rebuilt from a map or a JSONObject, where
 * the color is read as a string.
 */
package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.GalleroColor
import org.json.JSONException
import org.json.JSONObject

data class PageSnapFunnelAnimation(var overlayColor: GalleroColor = GalleroColor("?sbColorModalOverlay", false)) : PageSnapFeedbackMode(), Parcelable {

  override fun describeContents(): Int = 0

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeParcelable(overlayColor, flags)
  }

  /**
   * Reads back the color written by writeToParcel; a null entry makes the !! throw
   * NullPointerException.
   */
  private constructor(parcel: Parcel) : this(
    overlayColor = parcel.readParcelable<GalleroColor>(PageSnapFunnelAnimation::class.java.classLoader)!!
  )

  @Throws(JSONException::class)
  override fun toJson(config: ToJsonConfiguration): JSONObject = JSONObject().apply {
    put("_type", _type)
    put("overlayColor", overlayColor.toJson())
  }

  override val _type = "PageSnapFunnelAnimation"

  /**
   * The copy gets a new GalleroColor built from the current value, so it does not share the color
   * instance with the original.
   */
  override fun clone() = PageSnapFunnelAnimation(overlayColor = GalleroColor(overlayColor.value))

  companion object {
    @JvmField val CREATOR: Parcelable.Creator<PageSnapFunnelAnimation> = object : Parcelable.Creator<PageSnapFunnelAnimation> {
      override fun createFromParcel(source: Parcel): PageSnapFunnelAnimation = PageSnapFunnelAnimation(source)
      override fun newArray(size: Int): Array<PageSnapFunnelAnimation?> = arrayOfNulls(size)
    }

    @JvmStatic
    fun default(): PageSnapFunnelAnimation = PageSnapFunnelAnimation()
  }

  /**
   * A missing key falls back to the same default color as the primary constructor; a present value
   * that is not a String throws ClassCastException.
   */
  constructor(source: Map<String, *>) : this(
    overlayColor = if(source.containsKey("overlayColor")) GalleroColor(source["overlayColor"] as String, false) else GalleroColor("?sbColorModalOverlay", false)
  )

  constructor(json: JSONObject) : this(json.toMap())
}
