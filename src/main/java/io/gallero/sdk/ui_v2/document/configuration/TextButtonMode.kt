/*
 * Holds a text preview button's accessibility text, title and background, and converts it between
 * a Map or JSONObject, a JSONObject built by toJson, and an Android Parcel. JSON input is first
 * turned into a Map, so both inputs share one set of fallback defaults. writeToParcel and Creator
 * must keep the same field order.
 */
package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.BackgroundStyle
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.StyledText
import org.json.JSONObject

/**
 * Represents a button with text, without overlay icon mode.
 *
 * @property  accessibilityDescription Accessibility description for the button (for screen reader).
 * @property  title The title of the Text button.
 * @property  background The Background style of the button.
 */

data class TextButtonMode(
    /**
     * Accessibility description for the button (for screen reader).
     */
    var accessibilityDescription: String = "?accessibilityDescriptionCameraPreviewButton",

    /**
     * The title of the Text button.
     */
    var title: StyledText = StyledText(
        text = "?cameraPreviewButtonTitle",
        color = GalleroColor("?sbColorOnPrimary"),
    ),

    /**
     * The Background style of the button.
     */
    var background: BackgroundStyle = BackgroundStyle(
        strokeColor = GalleroColor("#00000000"),
        fillColor = GalleroColor("#00000000"),
        strokeWidth = 0.0)
) : PreviewButton(), Parcelable {

    companion object {
        @JvmStatic fun default() = TextButtonMode()

        @JvmField val CREATOR: Parcelable.Creator<TextButtonMode> = TextButtonMode.Creator()
    }


    /**
     * Same string that toJson writes under the _type key.
     */
    override val _type: String = "TextButtonMode"
    /**
     * Only absent keys take a default, so a key that is present with a null or wrongly typed value
     * fails its cast. The fallbacks repeat the primary constructor's defaults and must be changed
     * together with them. Other keys, such as _type, are ignored.
     */
    constructor(source: Map<String, Any?>) : this(
        accessibilityDescription = if (source.containsKey("accessibilityDescription")) source["accessibilityDescription"] as String else "?accessibilityDescriptionCameraPreviewButton",
        title = if (source.containsKey("title")) StyledText(source["title"] as Map<String, Any?>) else StyledText(text = "?cameraPreviewButtonTitle", color = GalleroColor("?sbColorOnPrimary")),
        background = if (source.containsKey("background")) BackgroundStyle(source["background"] as Map<String, Any?>) else BackgroundStyle(strokeColor = GalleroColor("#00000000"),
            fillColor = GalleroColor("#00000000"),
            strokeWidth = 0.0)
    ){
    }
    constructor(json: JSONObject) : this(source = json.toMap()) {
    }
    override fun toJson(config: ToJsonConfiguration): JSONObject = JSONObject().apply {
        put("_type", "TextButtonMode")
        put("accessibilityDescription", accessibilityDescription)
        put("title", title.toJson(config))
        put("background", background.toJson(config))
    }


    /**
     * Unlike the data-class copy(), which would give the new object the same title and background
     * instances, this builds it from the nested styles' own clone() results.
     */
    override fun clone(): TextButtonMode = TextButtonMode(
        accessibilityDescription,
        title.clone(),
        background.clone()
    )
    override fun describeContents(): Int = 0
    override  fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(accessibilityDescription)
        dest.writeParcelable(title, flags)
        dest.writeParcelable(background, flags)
    }

    class Creator : Parcelable.Creator<TextButtonMode> {
        /**
         * Each !! throws if the parcel holds null where a value is expected. Fields are read in
         * the order writeToParcel wrote them.
         */
        override  fun createFromParcel(parcel: Parcel) = TextButtonMode(
            accessibilityDescription = parcel.readString()!!,
            title = parcel.readParcelable(TextButtonMode::class.java.classLoader)!!,
            background = parcel.readParcelable(TextButtonMode::class.java.classLoader)!!,
        )

        override  fun newArray(size: Int) = arrayOfNulls<TextButtonMode>(size)
    }

}
