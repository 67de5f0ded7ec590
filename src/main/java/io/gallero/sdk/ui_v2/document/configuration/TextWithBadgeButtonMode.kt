/*
 * Holds a text preview button's configuration plus a page-counter badge style, and converts it
 * between a Map or JSONObject, a JSONObject from toJson, and an Android Parcel. Apart from the
 * added pageCounter field, the steps match the text-only button mode. JSON is turned into a Map
 * before the primary constructor runs, absent keys fall back to defaults, and parcel write and
 * read orders must match.
 */
package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.BackgroundStyle
import io.gallero.sdk.ui_v2.common.BadgeStyle
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.StyledText
import org.json.JSONObject

/**
 * Represents a button with text and badge, without overlay icon mode.
 * Next to the button is a badge which shows the page count.
 *
 * @property  accessibilityDescription Accessibility description for the button (for screen reader)
 * @property  title The title of the Text button.
 * @property  background The Background style of the button.
 * @property  pageCounter The Style of the Badge.
 */

data class TextWithBadgeButtonMode(
    /**
     * Accessibility description for the button (for screen reader)
     */
    var accessibilityDescription: String = "?accessibilityDescriptionCameraPreviewButton",

    /**
     * The title of the Text button.
     */
    var title: StyledText = StyledText(
        text = "?cameraBadgedPreviewButtonTitle",
        color = GalleroColor("?sbColorOnPrimary"),
    ),

    /**
     * The Background style of the button.
     */
    var background: BackgroundStyle = BackgroundStyle(
        strokeColor = GalleroColor("#00000000"),
        fillColor = GalleroColor("#00000000"),
        strokeWidth = 0.0),

    /**
     * The Style of the Badge.
     */
    var pageCounter: BadgeStyle = BadgeStyle(
        visible = true,
        background = BackgroundStyle(
            strokeColor = GalleroColor("?sbColorSurface"),
            fillColor = GalleroColor("?sbColorSurface")
        ),
        foregroundColor = GalleroColor("?sbColorPrimary")
    )
) : PreviewButton(), Parcelable {

    companion object {
        @JvmStatic fun default() = TextWithBadgeButtonMode()

        @JvmField val CREATOR: Parcelable.Creator<TextWithBadgeButtonMode> = TextWithBadgeButtonMode.Creator()
    }


    /**
     * Matches the _type value that toJson writes, so both name this variant the same way.
     */
    override val _type: String = "TextWithBadgeButtonMode"
    /**
     * Each key is checked only with containsKey, so a key present with null or a wrong type fails
     * its cast instead of taking the default. The fallbacks copy the primary constructor's
     * defaults, including a title text that differs from the text-only button's, and must stay in
     * sync with them. Unknown keys are ignored.
     */
    constructor(source: Map<String, Any?>) : this(
            accessibilityDescription = if (source.containsKey("accessibilityDescription")) source["accessibilityDescription"] as String else "?accessibilityDescriptionCameraPreviewButton",
            title = if (source.containsKey("title")) StyledText(source["title"] as Map<String, Any?>) else StyledText(text = "?cameraBadgedPreviewButtonTitle", color = GalleroColor("?sbColorOnPrimary")),
            background = if (source.containsKey("background")) BackgroundStyle(source["background"] as Map<String, Any?>) else BackgroundStyle(strokeColor = GalleroColor("#00000000"),
            fillColor = GalleroColor("#00000000"),
            strokeWidth = 0.0),
            pageCounter = if (source.containsKey("pageCounter")) BadgeStyle(source["pageCounter"] as Map<String, Any?>) else BadgeStyle(visible = true,
            background = BackgroundStyle( strokeColor = GalleroColor("?sbColorSurface"),
            fillColor = GalleroColor("?sbColorSurface")),
            foregroundColor = GalleroColor("?sbColorPrimary"))
    ){
    }
    constructor(json: JSONObject) : this(source = json.toMap()) {
    }
    /**
     * Writes the four fields under the same keys the Map constructor reads, along with the _type
     * tag, which that constructor ignores.
     */
    override fun toJson(config: ToJsonConfiguration): JSONObject = JSONObject().apply {
        put("_type", "TextWithBadgeButtonMode")
        put("accessibilityDescription", accessibilityDescription)
        put("title", title.toJson(config))
        put("background", background.toJson(config))
        put("pageCounter", pageCounter.toJson(config))
    }


    /**
     * Builds the copy from each nested style's clone() result instead of sharing instances as
     * copy() would. The immutable string is passed as is.
     */
    override fun clone(): TextWithBadgeButtonMode = TextWithBadgeButtonMode(
        accessibilityDescription,
        title.clone(),
        background.clone(),
        pageCounter.clone()
    )
    override fun describeContents(): Int = 0
    /**
     * Order is string, title, background, pageCounter. createFromParcel must read in that same
     * order.
     */
    override  fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(accessibilityDescription)
        dest.writeParcelable(title, flags)
        dest.writeParcelable(background, flags)
        dest.writeParcelable(pageCounter, flags)
    }

    class Creator : Parcelable.Creator<TextWithBadgeButtonMode> {
        override  fun createFromParcel(parcel: Parcel) = TextWithBadgeButtonMode(
            accessibilityDescription = parcel.readString()!!,
            title = parcel.readParcelable(TextWithBadgeButtonMode::class.java.classLoader)!!,
            background = parcel.readParcelable(TextWithBadgeButtonMode::class.java.classLoader)!!,
            pageCounter = parcel.readParcelable(TextWithBadgeButtonMode::class.java.classLoader)!!,
        )

        override  fun newArray(size: Int) = arrayOfNulls<TextWithBadgeButtonMode>(size)
    }

}
