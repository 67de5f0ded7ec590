/*
 * Describes the guidance view shown during document data extraction: a visibility flag, a styled
 * title, a background style and a set of per-state titles, each with a built-in default. The map
 * and JSON constructors fill each present key through the nested types' own map constructors and
 * otherwise use the same defaults as the primary constructor. toJson, clone and the Parcel pair
 * all recurse into the nested types instead of handling their fields here. Parcel writing and
 * CREATOR reading must keep the same field order.
 */
package io.gallero.sdk.ui_v2.documentdata.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.BackgroundStyle
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.StyledText
import org.json.JSONObject

/**
 * A class describing Document Data Extractor Guidance view module.
 *
 * Users can customize title and states titles.
 */
public data class DocumentDataExtractorGuidanceConfiguration(
  /**
   * @param visibility returns whether or not the Document Data Extractor Guidance view module is visible
   */
  var visibility: Boolean = true,
  /**
   * @param title the styled text configuration of the title.
   */
  var title: StyledText = StyledText(
    text = "?documentUserGuidanceNoDocumentFound",
    color = GalleroColor("?sbColorOnPrimary")
  ),
  /**
   * @param background An object containing background color and background parameters.
   */
  var background: BackgroundStyle = BackgroundStyle(
    GalleroColor("#00000000"),
    GalleroColor("?sbColorSurfaceLow")
  ),
  /**
   * @param statesTitles Specifies what messages user will see depending on document processing state.
   */
  var statesTitles: DocumentDataExtractorGuidanceStates = DocumentDataExtractorGuidanceStates()
) : Parcelable {

  /** Native map API */
  @Suppress("UNCHECKED_CAST")
  public constructor(source: Map<String, Any?>) : this(
    visibility = if (source.containsKey("visibility")) source["visibility"] as Boolean else true,
    title = if (source.containsKey("title")) StyledText(source["title"] as Map<String, Any?>) else StyledText(
      text = "?documentUserGuidanceNoDocumentFound",
      color = GalleroColor("?sbColorOnPrimary")
    ),
    background = if (source.containsKey("background")) BackgroundStyle(source["background"] as Map<String, Any?>)
    else BackgroundStyle(
      GalleroColor("#00000000"),
      GalleroColor("?sbColorSurfaceLow")
    ),
    statesTitles = if (
      source.containsKey("statesTitles")
    ) DocumentDataExtractorGuidanceStates(source["statesTitles"] as Map<String, Any?>)
    else DocumentDataExtractorGuidanceStates()
  )

  /** JSON API */
  public constructor(json: JSONObject) : this(json.toMap())

  /** Parcelable */
  override fun describeContents(): Int = 0

  /** toJson(), clone() */
  fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().also { jsonObject ->
    jsonObject.put("visibility", visibility)
    // Each nested object serializes itself with the same config, so its options apply to the whole
    // tree.
    jsonObject.put("title", title.toJson(config))
    jsonObject.put("background", background.toJson(config))
    jsonObject.put("statesTitles", statesTitles.toJson(config))
  }

  /**
   * Clones each nested object instead of copying references, so editing the copy's title,
   * background or states leaves this instance unchanged.
   */
  public fun clone(): DocumentDataExtractorGuidanceConfiguration = DocumentDataExtractorGuidanceConfiguration(
    visibility = visibility,
    title = title.clone(),
    background = background.clone(),
    statesTitles = statesTitles.clone()
  )

  override fun writeToParcel(dest: Parcel, flags: Int) {
    // Visibility is stored as 1 or 0, and CREATOR treats any nonzero int as true.
    dest.writeInt(if (visibility) 1 else 0)
    dest.writeParcelable(title, flags)
    dest.writeParcelable(background, flags)
    // statesTitles is written inline with its own writeToParcel rather than writeParcelable, so no
    // class name comes before it, and CREATOR must read it directly through
    // DocumentDataExtractorGuidanceStates.CREATOR at this same position.
    statesTitles.writeToParcel(dest, flags)
  }

  public companion object {
    @JvmStatic
    fun default() = DocumentDataExtractorGuidanceConfiguration()

    @JvmField
    val CREATOR: Parcelable.Creator<DocumentDataExtractorGuidanceConfiguration> = object : Parcelable.Creator<DocumentDataExtractorGuidanceConfiguration> {
      // Reads in write order: one int, then two parcelables resolved with this class's class
      // loader, then the inline states block; the !! calls make a null title or background fail
      // here.
      override fun createFromParcel(parcel: Parcel): DocumentDataExtractorGuidanceConfiguration = DocumentDataExtractorGuidanceConfiguration(
        visibility = parcel.readInt() != 0,
        title = parcel.readParcelable(DocumentDataExtractorGuidanceConfiguration::class.java.classLoader)!!,
        background = parcel.readParcelable(DocumentDataExtractorGuidanceConfiguration::class.java.classLoader)!!,
        statesTitles = DocumentDataExtractorGuidanceStates.CREATOR.createFromParcel(parcel)
      )

      override fun newArray(size: Int): Array<DocumentDataExtractorGuidanceConfiguration?> = arrayOfNulls(size)
    }
  }
}
