/*
 * Holds the three colors of the check mark snap feedback and carries them between maps, JSON,
 * parcels and copies. An instance comes from named arguments, from a map where each absent key
 * gets the same default as the primary constructor, or from a JSONObject that is first turned into
 * a map. toJson writes a "_type" tag and each color, and the parcel write and read must keep the
 * same field order.
 */
package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.GalleroColor
import org.json.JSONObject

/**
 * Configuration properties for check mark animation
 *
 * @param overlayColor Overlay fill color
 * @param checkMarkBackgroundColor Check mark background color
 * @param checkMarkColor Check mark color
 */
data class PageSnapCheckMarkAnimation(
    /**
     * Overlay fill color
     */
    var overlayColor: GalleroColor = GalleroColor("?sbColorModalOverlay", false),
    /**
     * Check mark background color
     */
    var checkMarkBackgroundColor: GalleroColor = GalleroColor("?sbColorOutline", false),
    /**
     * Check mark color
     */
    var checkMarkColor: GalleroColor = GalleroColor("#00000000", false)
) : PageSnapFeedbackMode(), Parcelable {

    /**
     * Keys are tested with containsKey, so a key that is present but holds null or a non-String
     * value fails at the String cast and does not fall back to the default.
     */
    constructor(source: Map<String, Any?>) : this(
        overlayColor = if (source.containsKey("overlayColor"))
            GalleroColor(source["overlayColor"] as String, false) else GalleroColor("?sbColorModalOverlay", false),
        checkMarkBackgroundColor = if (source.containsKey("checkMarkBackgroundColor"))
            GalleroColor(source["checkMarkBackgroundColor"] as String, false) else GalleroColor("?sbColorOutline", false),
        checkMarkColor = if (source.containsKey("checkMarkColor"))
            GalleroColor(source["checkMarkColor"] as String, false) else GalleroColor("#00000000", false)
    )

    /**
     * Same string that toJson writes under "_type" and that PageSnapFeedbackMode's map factory
     * matches to pick this class.
     */
    override val _type: String = "PageSnapCheckMarkAnimation"

    /**
     * Each color is rebuilt from its value, so the copy shares no GalleroColor object with the
     * original.
     */
    public override fun clone(): PageSnapCheckMarkAnimation =
        PageSnapCheckMarkAnimation(
            overlayColor = GalleroColor(value = overlayColor.value),
            checkMarkBackgroundColor = GalleroColor(value = checkMarkBackgroundColor.value),
            checkMarkColor = GalleroColor(value = checkMarkColor.value)
        )

    /**
     * Goes through the map constructor, so JSON input follows the same defaults and cast rules.
     */
    constructor(json: JSONObject) : this(json.toMap())

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The "_type" tag goes first so that the output, once turned back into a map, can be routed by
     * PageSnapFeedbackMode's factory. Each color is written through its own toJson.
     */
    override fun toJson(config: ToJsonConfiguration): JSONObject {
        val json = JSONObject()
        json.put("_type", "PageSnapCheckMarkAnimation")
        json.put("overlayColor", this.overlayColor.toJson())
        json.put("checkMarkBackgroundColor", this.checkMarkBackgroundColor.toJson())
        json.put("checkMarkColor", this.checkMarkColor.toJson())
        return json
    }

    /**
     * The order overlay, background, check mark must match the reads in createFromParcel, or
     * colors land in the wrong fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(overlayColor, flags)
        parcel.writeParcelable(checkMarkBackgroundColor, flags)
        parcel.writeParcelable(checkMarkColor, flags)
    }

    companion object {

        /**
         * Returns default PageSnapCheckMarkAnimation
         */
        @JvmStatic
        fun default_(): PageSnapCheckMarkAnimation {
            return PageSnapCheckMarkAnimation()
        }

        /**
         * Exposed as a static field named CREATOR because Android looks up Parcelable creators by
         * that name.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<PageSnapCheckMarkAnimation> = Creator()
    }

    class Creator : Parcelable.Creator<PageSnapCheckMarkAnimation> {

        /**
         * Each read uses this class's class loader, and !! turns a null entry into a
         * NullPointerException.
         */
        override fun createFromParcel(parcel: Parcel): PageSnapCheckMarkAnimation {
            return PageSnapCheckMarkAnimation(
                overlayColor = parcel.readParcelable<GalleroColor>(PageSnapCheckMarkAnimation::class.java.classLoader)!!,
                checkMarkBackgroundColor = parcel.readParcelable<GalleroColor>(PageSnapCheckMarkAnimation::class.java.classLoader)!!,
                checkMarkColor = parcel.readParcelable<GalleroColor>(PageSnapCheckMarkAnimation::class.java.classLoader)!!
            )
        }

        override fun newArray(size: Int): Array<PageSnapCheckMarkAnimation?> {
            return arrayOfNulls(size)
        }
    }
}
