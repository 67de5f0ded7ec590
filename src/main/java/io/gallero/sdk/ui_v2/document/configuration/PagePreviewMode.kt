package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.BackgroundStyle
import io.gallero.sdk.ui_v2.common.BadgeStyle
import io.gallero.sdk.ui_v2.common.GalleroColor
import org.json.JSONObject

/**
 * Configuration properties for page preview mode
 *
 * @param accessibilityDescription Description used to customize cameraPreviewButton TalkBack
 * @param imagePlaceholderColor Customize the color of image placeholder
 * @param pageCounter Style the page counter that is present on the document preview
 */
data class PagePreviewMode(
    /**
     * Description used to customize cameraPreviewButton TalkBack
     */
    var accessibilityDescription: String = "?accessibilityDescriptionCameraPreviewButton",
    /**
     * Customize the color of image placeholder
     */
    var imagePlaceholderColor: GalleroColor = GalleroColor("?sbColorOnSurfaceVariant", false),
    /**
     * Style the page counter that is present on the document preview
     */
    var pageCounter: BadgeStyle = BadgeStyle(
        visible = true,
        background = BackgroundStyle(
            fillColor = GalleroColor("?sbColorSurface", false),
            strokeColor = GalleroColor("?sbColorSurface", false)
        ),
        foregroundColor = GalleroColor("?sbColorPrimary", false)
    )
) : PreviewButton(), Parcelable {

    /**
     * Each key falls back to the same default as the primary constructor only when it is absent. A
     * key that is present but holds null or a value of another type fails the cast and throws
     * instead of using the default.
     */
    constructor(source: Map<String, Any?>) : this(
        accessibilityDescription = if (source.containsKey("accessibilityDescription"))
            source["accessibilityDescription"] as String else "?accessibilityDescriptionCameraPreviewButton",
        imagePlaceholderColor = if (source.containsKey("imagePlaceholderColor"))
            GalleroColor(source["imagePlaceholderColor"] as String, false) else GalleroColor("?sbColorOnSurfaceVariant", false),
        pageCounter = if (source.containsKey("pageCounter"))
            BadgeStyle(source["pageCounter"] as Map<String, Any?>) else BadgeStyle(
            visible = true,
            background = BackgroundStyle(
                fillColor = GalleroColor("?sbColorSurface", false),
                strokeColor = GalleroColor("?sbColorSurface", false)
            ),
            foregroundColor = GalleroColor("?sbColorPrimary", false)
        )
    )

    /**
     * Must equal the "_type" string written by toJson, since that string is how a serialized value
     * names its subclass.
     */
    override val _type: String = "PagePreviewMode"

    /**
     * The placeholder color is rebuilt from its value, so the copy does not share that
     * GalleroColor object with the original. The page counter is copied through BadgeStyle.clone.
     */
    public override fun clone(): PagePreviewMode =
        PagePreviewMode(
            accessibilityDescription = accessibilityDescription,
            imagePlaceholderColor = GalleroColor(value = imagePlaceholderColor.value),
            pageCounter = pageCounter.clone()
        )

    constructor(json: JSONObject) : this(json.toMap())

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The key names match those the map constructor reads, so the output can be fed back through
     * constructor(JSONObject).
     */
    override fun toJson(config: ToJsonConfiguration): JSONObject {
        val json = JSONObject()
        json.put("_type", "PagePreviewMode")
        json.put("accessibilityDescription", this.accessibilityDescription)
        json.put("imagePlaceholderColor", this.imagePlaceholderColor.toJson())
        json.put("pageCounter", this.pageCounter.toJson(config))
        return json
    }

    /**
     * Write order is the read order: string, placeholder color, page counter. createFromParcel
     * must read in exactly this sequence, or fields get swapped or the read fails.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(accessibilityDescription)
        parcel.writeParcelable(imagePlaceholderColor, flags)
        parcel.writeParcelable(pageCounter, flags)
    }

    companion object {

        /**
         * Returns default PagePreviewMode
         */
        @JvmStatic
        fun default_(): PagePreviewMode {
            return PagePreviewMode()
        }

        @JvmField
        val CREATOR: Parcelable.Creator<PagePreviewMode> = Creator()
    }

    class Creator : Parcelable.Creator<PagePreviewMode> {

        /**
         * The !! checks hold because writeToParcel never writes null for these non-null
         * properties. Reading a parcel laid out differently throws here.
         */
        override fun createFromParcel(parcel: Parcel): PagePreviewMode {
            return PagePreviewMode(
                accessibilityDescription = parcel.readString()!!,
                imagePlaceholderColor = parcel.readParcelable<GalleroColor>(PagePreviewMode::class.java.classLoader)!!,
                pageCounter = parcel.readParcelable<BadgeStyle>(PagePreviewMode::class.java.classLoader)!!
            )
        }

        override fun newArray(size: Int): Array<PagePreviewMode?> {
            return arrayOfNulls(size)
        }
    }
}
