/*
 * Describes one popup menu entry (a title, an accessibility text and an icon) and converts it
 * between a string-keyed map, JSON, an Android Parcel and a deep copy. The JSON constructor feeds
 * the map constructor, which falls back to the primary constructor's defaults for each absent key.
 * writeToParcel and CREATOR share one fixed field order: title, accessibility description, icon.
 */
package io.gallero.sdk.ui_v2.common

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONException
import org.json.JSONObject

@Suppress("ConvertSecondaryConstructorToPrimary")
data class PopupMenuItem (
    /**
    Text of the popup menu item. Shall be set depending on the target language.
    */
    var title: StyledText = StyledText(),
    /**
    Text used for accessibility. Use it to describe the action of this menu item with some short text.
    Not displayed in the UI.
    */
    var accessibilityDescription: String = "",
    /**
    An icon of the popup menu item.
    */
    var icon: IconStyle = IconStyle())
    : Parcelable {

    /**
     * Presence is tested with containsKey, so a key whose value is null or of another type is not
     * treated as missing and the cast throws. For example, a map holding only
     * "accessibilityDescription" to "Close" gives a default title and icon with that description.
     */
    constructor(source: Map<String, Any?>) :
            this(
                when (source.containsKey("title")) {
                    true -> StyledText(source["title"] as Map<String, Any?>)
                    false -> StyledText()
                },
                when (source.containsKey("accessibilityDescription")) {
                    true -> source["accessibilityDescription"] as String
                    false -> ""
                },
                when (source.containsKey("icon")) {
                    true -> IconStyle(source["icon"] as Map<String, Any?>)
                    false -> IconStyle()
                }
            )

    override fun describeContents(): Int {
        return 0
    }


    @Throws(JSONException::class)
    constructor(source: JSONObject) : this(source.toMap())

    /**
     * Returns this data object as JSON.
     */
    @Throws(JSONException::class)
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val obj = JSONObject()
        // The nested title and icon build their own JSON with the same config, so each appears as
        // an object under its key.
        obj.put("title", title.toJson(config))

        obj.put("accessibilityDescription", accessibilityDescription)

        obj.put("icon", icon.toJson(config))
        return obj
    }

    /**
     * The title and icon are deep-copied through their own clone; the description string is
     * immutable, so it is shared.
     */
    fun clone(): PopupMenuItem {
        return PopupMenuItem(
            title.clone(),
            accessibilityDescription,
            icon.clone()
        )
    }

    /**
     * A Parcel is read back by position, so this order must match createFromParcel exactly.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        title.writeToParcel(parcel, flags)
        parcel.writeString(accessibilityDescription)
        icon.writeToParcel(parcel, flags)
    }

    companion object {
        @JvmStatic
        fun default(): PopupMenuItem {
            return PopupMenuItem()
        }

        @JvmField
        val CREATOR: Parcelable.Creator<PopupMenuItem> = object : Parcelable.Creator<PopupMenuItem> {
            override fun createFromParcel(parcel: Parcel): PopupMenuItem {
                return PopupMenuItem(
                    StyledText.CREATOR.createFromParcel(parcel),
                    parcel.readString()!!,
                    IconStyle.CREATOR.createFromParcel(parcel)
                )
            }

            override fun newArray(size: Int): Array<PopupMenuItem?> {
                return arrayOfNulls(size)
            }
        }
    }

}
