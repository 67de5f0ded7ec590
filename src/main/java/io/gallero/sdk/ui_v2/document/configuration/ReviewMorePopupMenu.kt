package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.IconStyle
import io.gallero.sdk.ui_v2.common.PopupMenuItem
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.StyledText
import org.json.JSONObject

/**
 * Describes look and feel of the popup menu button for 'more options' on the review screen.
 */
data class ReviewMorePopupMenu(
    /**
     * The color of the popup menu background.
     *
     * Default value is "?sbColorSurface".
     */
    var backgroundColor: GalleroColor = GalleroColor("?sbColorSurface", false),

    /**
     * Look and feel of the 'Reorder Pages' popup menu button as well as its functionality.
     *
     * Default values:  text = "?reviewScreenReorderPagesButtonTitle", accessibilityDescription = "?accessibilityDescriptionReviewReorderPagesButton",
     * textColor = "?sbColorOnSurface";
     */
    var reorderPages: PopupMenuItem = PopupMenuItem(
        title = StyledText(
            text = "?reviewScreenReorderPagesButtonTitle",
            color = GalleroColor("?sbColorOnSurface", false),
        ),
        accessibilityDescription = "?accessibilityDescriptionReviewReorderPagesButton",
        icon = IconStyle(
            color = GalleroColor("?sbColorOnSurface", false),
        )
    ),

    /**
     * Look and feel of the 'Delete All' popup menu button as well as its functionality. The color is used to indicate
     * that this is a negative action and would delete all pages.
     *
     * Default values:  text = "?reviewScreenDeleteAllButtonTitle", accessibilityDescription = "?accessibilityDescriptionReviewDeleteAllButton",
     * textColor = "?sbColorNegative";
     */
    var deleteAll: PopupMenuItem = PopupMenuItem(
        title = StyledText(
            text = "?reviewScreenDeleteAllButtonTitle",
            color = GalleroColor("?sbColorNegative", false),
        ),
        accessibilityDescription = "?accessibilityDescriptionReviewDeleteAllButton",
        icon = IconStyle(
            color = GalleroColor("?sbColorNegative", false),
        )
    ),
) : Parcelable {

    /**
     * The JSON is turned into a map first, so JSON input follows the same default and cast rules
     * as the map constructor.
     */
    constructor(json: JSONObject) : this(json.toMap())
    /**
     * A missing key falls back to the same defaults as the primary constructor, so keep both sets
     * of defaults in step. A key that is present but holds null or a value of another type throws
     * a cast exception instead of using the default.
     */
    constructor(source: Map<String, Any?>) : this(
        backgroundColor = if (source.containsKey("backgroundColor")) {
            GalleroColor(source["backgroundColor"] as String, false)
        } else {
            GalleroColor("?sbColorSurface", false)
        },

        reorderPages = if (source.containsKey("reorderPages")) {
            PopupMenuItem(source["reorderPages"] as Map<String, Any?>)
        } else {
            PopupMenuItem(
                title = StyledText(
                    text = "?reviewScreenReorderPagesButtonTitle",
                    color = GalleroColor("?sbColorOnSurface", false),
                ),
                accessibilityDescription = "?accessibilityDescriptionReviewReorderPagesButton",
                icon = IconStyle(
                    color = GalleroColor("?sbColorOnSurface", false),
                ),
            )
        },

        deleteAll = if (source.containsKey("deleteAll")) {
            PopupMenuItem(source["deleteAll"] as Map<String, Any?>)
        } else {
            PopupMenuItem(
                title = StyledText(
                    text = "?reviewScreenDeleteAllButtonTitle",
                    color = GalleroColor("?sbColorNegative", false),
                ),
                accessibilityDescription = "?accessibilityDescriptionReviewDeleteAllButton",
                icon = IconStyle(
                    color = GalleroColor("?sbColorNegative", false),
                ),
            )
        },
    )

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        return JSONObject().apply {
            put("backgroundColor", backgroundColor.toJson())

            // The nested menu items receive the config, while the color is serialized without it.
            put("reorderPages", reorderPages.toJson(config))
            put("deleteAll", deleteAll.toJson(config))
        }
    }

    /**
     * Creates a deep copy of the object.
     */
    fun clone(): ReviewMorePopupMenu = ReviewMorePopupMenu(
        backgroundColor = GalleroColor(backgroundColor.value),

        reorderPages = reorderPages.clone(),
        deleteAll = deleteAll.clone(),
    )

    override fun describeContents(): Int = 0

    /**
     * The write order here is the parcel layout that Creator.createFromParcel reads back:
     * background color, then reorderPages, then deleteAll.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(backgroundColor, flags)

        dest.writeParcelable(reorderPages, flags)
        dest.writeParcelable(deleteAll, flags)
    }

    class Creator : Parcelable.Creator<ReviewMorePopupMenu> {
        /**
         * Reads the fields in the same order that writeToParcel writes them, so changing the order
         * on only one side breaks decoding. A null entry in the parcel throws at the non-null
         * assertion.
         */
        override fun createFromParcel(parcel: Parcel) = ReviewMorePopupMenu(
            backgroundColor = parcel.readParcelable(ReviewMorePopupMenu::class.java.classLoader)!!,

            reorderPages = parcel.readParcelable(ReviewMorePopupMenu::class.java.classLoader)!!,
            deleteAll = parcel.readParcelable(ReviewMorePopupMenu::class.java.classLoader)!!,
        )

        override fun newArray(size: Int): Array<ReviewMorePopupMenu?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ReviewMorePopupMenu> = Creator()

        /**
         * Creates default instance of this configuration.
         */
        @JvmStatic
        fun default(): ReviewMorePopupMenu = ReviewMorePopupMenu()
    }
}
