/*
 * Holds the settings for the check scanner's guidance label: whether it shows, its styled title,
 * its background and the titles for each state. The class converts between a map or JSONObject,
 * JSON output and a Parcel, and clone builds a copy by cloning each nested object. Map keys that
 * are missing fall back to the same values as the constructor defaults. The parcel write and read
 * follow one fixed field order.
 */
package io.gallero.sdk.ui_v2.check.configuration

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.BackgroundStyle
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.StyledText
import kotlinx.parcelize.parcelableCreator
import org.json.JSONObject

@Keep
data class CheckScannerGuidanceConfiguration(
    var visibility: Boolean = true,

    /**
     * "title" is the default title that will be shown for the Gallero Check Scanner
     * when no check is found.
     */
    var title: StyledText = StyledText(text ="?checkUserGuidanceNoCheckFound", color = GalleroColor("?sbColorOnPrimary", false)),

    /** Background style to the text label */
    var background: BackgroundStyle = BackgroundStyle(
        strokeColor = GalleroColor("#00000000", false),
        fillColor = GalleroColor("?sbColorSurfaceLow", false)
    ),


    /**
     * "statesTitles" sets titles to show depending on the state of the Gallero Check Scanner.
     */
    var statesTitles: CheckScannerGuidanceStates = CheckScannerGuidanceStates()

) : Parcelable {

    override fun describeContents(): Int = 0

    /**
     * Each key is checked with containsKey, so an absent key takes the default. A key that is
     * present but null or of the wrong type makes the cast throw. Nested maps are passed to the
     * map constructors of the nested types.
     */
    constructor(source: Map<String, Any?>) : this(
        visibility = if (source.containsKey("visibility")) source["visibility"] as Boolean else true,
        title = if (source.containsKey("title")) StyledText(source["title"] as Map<String, Any?>) else StyledText(text="?checkUserGuidanceNoCheckFound", color = GalleroColor("?sbColorOnPrimary", false)),
        background = if (source.containsKey("background")) BackgroundStyle(source["background"] as Map<String, Any?>) else BackgroundStyle(strokeColor = GalleroColor("#00000000", false),fillColor = GalleroColor("?sbColorSurfaceLow", false)),
        statesTitles = if (source.containsKey("statesTitles")) CheckScannerGuidanceStates(source["statesTitles"] as Map<String, Any?>) else CheckScannerGuidanceStates()
    )
    constructor(json: JSONObject) : this(json.toMap())

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        return JSONObject().apply {
            put("visibility", visibility)
            // Each nested object is serialized with the same config, so one setting applies across
            // the whole tree.
            put("title", title.toJson(config))
            put("background", background.toJson(config))
            put("statesTitles", statesTitles.toJson(config))
        }
    }
    /**
     * Calls clone on each nested value instead of sharing its reference. Visibility is a plain
     * Boolean and is copied directly.
     */
    fun clone(): CheckScannerGuidanceConfiguration {
        return CheckScannerGuidanceConfiguration(
            visibility = visibility,
            title = title.clone(),
            background = background.clone(),
            statesTitles = statesTitles.clone()
        )
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (visibility) 1 else 0)
        // writeParcelable records the class together with the contents, while statesTitles is
        // written inline with no class header. createFromParcel must read in this same order: the
        // int, then title, then background, then states.
        parcel.writeParcelable(title, flags)
        parcel.writeParcelable(background, flags)
        statesTitles.writeToParcel(parcel, flags)
    }

    companion object CREATOR : Parcelable.Creator<CheckScannerGuidanceConfiguration> {
        @JvmStatic
        fun default() = CheckScannerGuidanceConfiguration()

        override fun createFromParcel(parcel: Parcel): CheckScannerGuidanceConfiguration {
            return CheckScannerGuidanceConfiguration(
                visibility = parcel.readInt() != 0,
                title = parcel.readParcelable(CheckScannerGuidanceConfiguration::class.java.classLoader)!!,
                background = parcel.readParcelable(CheckScannerGuidanceConfiguration::class.java.classLoader)!!,
                statesTitles = parcelableCreator<CheckScannerGuidanceStates>().createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<CheckScannerGuidanceConfiguration?> {
            return arrayOfNulls(size)
        }
    }
}
