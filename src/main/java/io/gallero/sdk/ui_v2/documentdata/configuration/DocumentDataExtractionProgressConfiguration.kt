/*
 * Holds the on/off switch, color and duration (default 1 000) for the extraction progress
 * indicator, and converts them to and from several forms: a map or JSON object, JSON output, a
 * deep copy and an Android Parcel. When reading a map, a missing key falls back to the primary
 * constructor's default, while a key holding the wrong type makes the cast throw. The map
 * constructor accepts any Number for animationDuration and truncates it to an int, so 1500.7
 * becomes 1500. The JSON constructor first turns the object into a map, so both paths share one
 * set of defaults.
 */
package io.gallero.sdk.ui_v2.documentdata.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.GalleroColor
import org.json.JSONObject

/**
 * UI configuration for the progress indicator shown while document data extraction is running.
 * @property enabled enables/disables the progress indicator visual feedback.
 * @property progressColor color of the progress indicator.
 * @property animationDuration duration of the progress animation.
 */
public data class DocumentDataExtractionProgressConfiguration(
  var enabled: Boolean = true,
  var progressColor: GalleroColor = GalleroColor("#40A9FF"),
  var animationDuration: Int = 1_000
) : Parcelable {

  /** Native map API */
  @Suppress("UNCHECKED_CAST")
  public constructor(source: Map<String, Any?>) : this(
    if (source.containsKey("enabled")) source["enabled"] as Boolean else true,
    if (source.containsKey("progressColor")) GalleroColor(value = source["progressColor"] as String) else GalleroColor("#40A9FF"),
    if (source.containsKey("animationDuration")) (source["animationDuration"] as Number).toInt() else 1_000
  )

  /** JSON API */
  public constructor(json: JSONObject) : this(json.toMap())

  override fun describeContents(): Int = 0

  /** toJson(), clone() */
  fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().also { jsonObject ->
    jsonObject.put("enabled", enabled)
    // The color is written as the JSON that GalleroColor produces for itself, not as a plain
    // string.
    jsonObject.put("progressColor", progressColor.toJson())
    jsonObject.put("animationDuration", animationDuration)
  }
  /**
   * Builds a new GalleroColor from the value string, so the copy and the original never share one
   * color object even though every property is mutable.
   */
  fun clone() = DocumentDataExtractionProgressConfiguration(
    enabled = enabled,
    progressColor = GalleroColor(value = progressColor.value),
    animationDuration = animationDuration
  )

  /** Parcelable */
  override fun writeToParcel(dest: Parcel, flags: Int) {
    // Fields are written in the exact order CREATOR reads them back; the Boolean travels as 1 or
    // 0, and any nonzero int is read back as true.
    dest.writeInt(if (enabled) 1 else 0)
    dest.writeParcelable(progressColor, flags)
    dest.writeInt(animationDuration)
  }
  public companion object {
    @JvmStatic
    fun default() = DocumentDataExtractionProgressConfiguration()

    @JvmField
    val CREATOR = object : Parcelable.Creator<DocumentDataExtractionProgressConfiguration> {
      override fun createFromParcel(parcel: Parcel): DocumentDataExtractionProgressConfiguration = DocumentDataExtractionProgressConfiguration(
        enabled = parcel.readInt() != 0,
        progressColor = parcel.readParcelable(DocumentDataExtractionProgressConfiguration::class.java.classLoader)!!,
        animationDuration = parcel.readInt()
      )
      override fun newArray(size: Int): Array<DocumentDataExtractionProgressConfiguration?> = arrayOfNulls(size)
    }
  }
}
