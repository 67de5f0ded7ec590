/*
 * Defines the closed set of preview button modes. Each mode gives JSON output, a type tag and a
 * clone, and the companion rebuilds the matching subclass from a map keyed by its _type entry.
 */
package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONException
import org.json.JSONObject

sealed class PreviewButton : Parcelable {
  @Throws(JSONException::class)
  abstract fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject

  abstract val _type: String
  abstract fun clone(): PreviewButton

  companion object {
    /**
     * Picks the subclass by the _type string; a missing or unrecognized value throws
     * IllegalArgumentException, and a missing key gives a message ending in null.
     */
    @JvmStatic
    operator fun invoke(source: Map<String, *>): PreviewButton = when (source["_type"]) {
      "PagePreviewMode" -> PagePreviewMode(source)
      "TextButtonMode" -> TextButtonMode(source)
      "TextWithBadgeButtonMode" -> TextWithBadgeButtonMode(source)
      "NoButtonMode" -> NoButtonMode(source)
      else -> throw IllegalArgumentException("Unknown child class name: ${source["_type"]}")
    }

    @JvmStatic fun pagePreviewMode() = PagePreviewMode()
    @JvmStatic fun textButtonMode() = TextButtonMode()
    @JvmStatic fun textWithBadgeButtonMode() = TextWithBadgeButtonMode()
    @JvmStatic fun noButtonMode() = NoButtonMode()
  }

}
