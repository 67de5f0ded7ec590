package io.gallero.sdk.ui_v2.common

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

/**
 * Configuration for the top bar in UI components.
 *
 * @property title Title of the screen.
 * @property mode Appearance mode of the top bar.
 * @property statusBarMode Status bar appearance mode.
 * @property backgroundColor Background color of the top bar.
 * @property cancelButton Configuration for the cancel button in the top bar.
 */
data class TopBarConfiguration(
  var title: StyledText = StyledText(false, "Scan Item", GalleroColor("?sbColorOnPrimary", false)),
  var mode: TopBarMode = TopBarMode.SOLID,
  var statusBarMode: StatusBarMode = StatusBarMode.LIGHT,
  var backgroundColor: GalleroColor = GalleroColor("?sbColorPrimary", false),
  var cancelButton: ButtonConfiguration = ButtonConfiguration(
    text = "Cancel",
    background = BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 0.0),
    foreground = ForegroundStyle(color = GalleroColor("?sbColorOnPrimary", false))
  ),
) : Parcelable {

  /**
   * Each absent key takes the same default as the primary constructor. A present key must hold the
   * expected type or the cast throws. backgroundColor is a plain string, and the enums are given
   * by their constant names.
   */
  constructor(source: Map<String, Any?>) : this(
    title = if (source.containsKey("title")) StyledText(source["title"] as Map<String, Any?>) else StyledText(false, "Scan Item", GalleroColor("?sbColorOnPrimary", false)),
    mode = if (source.containsKey("mode")) TopBarMode.fromJson(source["mode"] as String) else TopBarMode.SOLID,
    statusBarMode = if (source.containsKey("statusBarMode")) StatusBarMode.fromJson(source["statusBarMode"] as String) else StatusBarMode.LIGHT,
    backgroundColor = if (source.containsKey("backgroundColor")) GalleroColor(source["backgroundColor"] as String, false) else GalleroColor("?sbColorPrimary", false),
    cancelButton = if (source.containsKey("cancelButton")) ButtonConfiguration(source["cancelButton"] as Map<String, Any?>) else ButtonConfiguration(
      text = "Cancel",
      background = BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 0.0),
      foreground = ForegroundStyle(color = GalleroColor("?sbColorOnPrimary", false))
    )
  )

  constructor(json: JSONObject) : this(json.toMap())

  /**
   * Converts a `TopBarConfiguration` instance into JSON data.
   * @param config Configuration for the JSON conversion.
   *
   * @return JSON data representation of this object.
   */
  fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
    return JSONObject().apply {
      put("title", title.toJson(config))
      // Both enums are written by constant name, which is the form fromJson and the map
      // constructor read back.
      put("mode", mode.toJson())
      put("statusBarMode", statusBarMode.toJson())
      put("backgroundColor", backgroundColor.toJson())
      put("cancelButton", cancelButton.toJson(config))
    }
  }

  /**
   *
   * @return a copy of this object
   */
  fun clone(): TopBarConfiguration {
    // Title and cancel button are deep-copied. backgroundColor is rebuilt from its value alone,
    // through the single-argument GalleroColor constructor, rather than copying every field.
    return TopBarConfiguration(
      title = this.title.clone(),
      mode = this.mode,
      statusBarMode = this.statusBarMode,
      backgroundColor = GalleroColor(this.backgroundColor.value),
      cancelButton = this.cancelButton.clone()
    )
  }

  override fun describeContents() = 0

  /**
   * The field order here is the parcel layout and must match createFromParcel. The enums travel by
   * name, so renaming a constant makes valueOf throw on parcels that carry the old name.
   */
  override fun writeToParcel(parcel: Parcel, p1: Int) {
    title.writeToParcel(parcel, p1)
    parcel.writeString(mode.name)
    parcel.writeString(statusBarMode.name)
    backgroundColor.writeToParcel(parcel, p1)
    cancelButton.writeToParcel(parcel, p1)
  }

  class Creator : Parcelable.Creator<TopBarConfiguration> {
    override fun newArray(size: Int): Array<out TopBarConfiguration?> {
      return arrayOfNulls(size)
    }

    /**
     * A null name string fails at !!, and an unknown name fails in valueOf, so reading a malformed
     * parcel throws rather than falling back to a default.
     */
    override fun createFromParcel(parcel: Parcel): TopBarConfiguration {
      return TopBarConfiguration(
        StyledText.CREATOR.createFromParcel(parcel),
        TopBarMode.valueOf(parcel.readString()!!),
        StatusBarMode.valueOf(parcel.readString()!!),
        GalleroColor.CREATOR.createFromParcel(parcel),
        ButtonConfiguration.CREATOR.createFromParcel(parcel)
      )
    }
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<TopBarConfiguration> = Creator()

    @JvmStatic
    fun default(): TopBarConfiguration {
      // These values repeat the constructor defaults and the map fallbacks. Keep all three in
      // step.
      return TopBarConfiguration(
        title = StyledText(false, "Scan Item", GalleroColor("?sbColorOnPrimary", false)),
        mode = TopBarMode.SOLID,
        statusBarMode = StatusBarMode.LIGHT,
        backgroundColor = GalleroColor("?sbColorPrimary", false),
        cancelButton = ButtonConfiguration(
          text = "Cancel",
          background = BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 0.0),
          foreground = ForegroundStyle(color = GalleroColor("?sbColorOnPrimary", false))
        )
      )
    }
  }
}
