/*
 * Holds whether user guidance is shown, plus the styles of its title and background, and converts
 * that state to and from a map or JSON object and an Android Parcel. JSON input is routed into the
 * map constructor, which uses the same defaults as the primary constructor for any absent key. The
 * parcel writer and CREATOR must handle the fields in the same order: visibility, title,
 * background.
 */
package io.gallero.sdk.ui_v2.common

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONException
import org.json.JSONObject

data class UserGuidanceConfiguration(
    var visible: Boolean = true,
    var title: StyledText = StyledText(
        color = GalleroColor("?sbColorOnPrimary", false)
    ),
    var background: BackgroundStyle = BackgroundStyle(
        strokeColor = GalleroColor("#00000000", false),
        fillColor = GalleroColor("?sbColorSurfaceLow", false)
    )
) : Parcelable {

    /**
     * A default is used only when a key is absent. A key that is present must hold a Boolean or a
     * nested map, or the cast throws, so a null value also fails.
     */
    constructor(source: Map<String, Any?>) : this(
        visible = if (source.containsKey("visible")) source["visible"] as Boolean else true,
        title = if (source.containsKey("title")) StyledText(source["title"] as Map<String, Any?>) else StyledText(
            color = GalleroColor("?sbColorOnPrimary", false)
        ),
        background = if (source.containsKey("background")) BackgroundStyle(source["background"] as Map<String, Any?>) else BackgroundStyle(
            strokeColor = GalleroColor("#00000000", false),
            fillColor = GalleroColor("?sbColorSurfaceLow", false)
        )
    )

    /**
     * The JSON is first turned into a map with toMap, so it follows the same key and type rules as
     * the map constructor.
     */
    @Throws(JSONException::class)
    constructor(json: JSONObject) : this(json.toMap())

    @Throws(JSONException::class)
    fun toJson(
        config: ToJsonConfiguration = ToJsonConfiguration.default()
    ): JSONObject = JSONObject().apply {
        put("visible", visible)
        // The caller's config is passed on to the nested title and background.
        put("title", title.toJson(config))
        put("background", background.toJson(config))
    }

    /**
     * The title and background are cloned as well, so the copy does not share those objects with
     * the original as copy() would.
     */
    fun clone() = UserGuidanceConfiguration(
        visible = visible,
        title = title.clone(),
        background = background.clone()
    )

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (visible) 1 else 0)
        title.writeToParcel(dest, flags)
        background.writeToParcel(dest, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserGuidanceConfiguration> =
            object : Parcelable.Creator<UserGuidanceConfiguration> {
                override fun createFromParcel(parcel: Parcel): UserGuidanceConfiguration =
                    UserGuidanceConfiguration(
                        visible = parcel.readInt() != 0,
                        title = StyledText.CREATOR.createFromParcel(parcel),
                        background = BackgroundStyle.CREATOR.createFromParcel(parcel)
                    )

                override fun newArray(size: Int): Array<UserGuidanceConfiguration?> =
                    arrayOfNulls(size)
            }

        @JvmStatic
        fun default(): UserGuidanceConfiguration = UserGuidanceConfiguration()
    }
}
