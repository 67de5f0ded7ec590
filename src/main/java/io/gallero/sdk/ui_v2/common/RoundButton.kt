/*
 * Holds a round button's visibility, three accessibility texts and four colors for a basic and an
 * active state, and converts it between a string-keyed map, JSON, an Android Parcel and a copy.
 * The JSON constructor goes through the map constructor, which reads each key only when present
 * and otherwise uses the primary constructor's defaults. Colors travel as plain strings in the map
 * and become GalleroColor objects. toJson writes them back through GalleroColor.toJson.
 * writeToParcel and CREATOR share one field order: visible, the three accessibility strings, then
 * background, foreground, active background and active foreground colors.
 */
package io.gallero.sdk.ui_v2.common

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONException
import org.json.JSONObject

@Suppress("ConvertSecondaryConstructorToPrimary")
data class RoundButton (
    /**
    Visible defines if the button is visible or not. Visible is `true` by default.
    */
    var visible: Boolean = true,
    /**
    Empty by default.
    */
    var accessibilityDescription: String = "",
    /**
    Empty by default.
    */
    var accessibilityState: String = "",
    /**
    Empty by default.
    */
    var activeAccessibilityState: String = "",
    /**
    A palette color of the background of the button in its basic state.
    */
    var backgroundColor: GalleroColor = GalleroColor("#0000007A", false),
    /**
    A palette color of the icon/text in the button in its basic state.
    */
    var foregroundColor: GalleroColor = GalleroColor("#FFFFFF", false),
    /**
    A palette color of the background of the button in active state.
    */
    var activeBackgroundColor: GalleroColor = GalleroColor("#FFCE5C", false),
    /**
    A palette color of the icon/text in the button in active state.
    */
    var activeForegroundColor: GalleroColor = GalleroColor("#1C1B1F", false)
) : Parcelable {

    /**
     * A present key always wins over the default, so a null or wrongly typed value makes the cast
     * throw rather than fall back. Colors must arrive as strings. For example, {"visible": false,
     * "backgroundColor": "#123456"} gives a hidden button with that background and the other three
     * colors at their defaults.
     */
    constructor(source: Map<String, Any?>) :
            this(
                when (source.containsKey("visible")) {
                    true -> source["visible"] as Boolean
                    false -> true
                },
                when (source.containsKey("accessibilityDescription")) {
                    true -> source["accessibilityDescription"] as String
                    false -> ""
                },
                when (source.containsKey("accessibilityState")) {
                    true -> source["accessibilityState"] as String
                    false -> ""
                },
                when (source.containsKey("activeAccessibilityState")) {
                    true -> source["activeAccessibilityState"] as String
                    false -> ""
                },
                when (source.containsKey("backgroundColor")) {
                    // The literals in the false branches repeat the primary constructor's
                    // defaults, so changing a default means changing both places.
                    true -> GalleroColor(source["backgroundColor"] as String, false)
                    false -> GalleroColor("#0000007A", false)
                },
                when (source.containsKey("foregroundColor")) {
                    true -> GalleroColor(source["foregroundColor"] as String, false)
                    false -> GalleroColor("#FFFFFF", false)
                },
                when (source.containsKey("activeBackgroundColor")) {
                    true -> GalleroColor(source["activeBackgroundColor"] as String, false)
                    false -> GalleroColor("#FFCE5C", false)
                },
                when (source.containsKey("activeForegroundColor")) {
                    true -> GalleroColor(source["activeForegroundColor"] as String, false)
                    false -> GalleroColor("#1C1B1F", false)
                }
            )

    override fun describeContents(): Int {
        return 0
    }


    /**
     * Converts the object with toMap and delegates to the map constructor, so absent keys get the
     * same defaults.
     */
    @Throws(JSONException::class)
    constructor(source: JSONObject) : this(source.toMap())

    /**
     * Returns this data object as JSON.
     */
    @Throws(JSONException::class)
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        // Every field is written, defaults included, under the same keys the map constructor
        // reads.
        val obj = JSONObject()
        obj.put("visible", visible)

    obj.put("accessibilityDescription", accessibilityDescription)

    obj.put("accessibilityState", accessibilityState)

    obj.put("activeAccessibilityState", activeAccessibilityState)

    obj.put("backgroundColor", backgroundColor.toJson())

    obj.put("foregroundColor", foregroundColor.toJson())

    obj.put("activeBackgroundColor", activeBackgroundColor.toJson())

    obj.put("activeForegroundColor", activeForegroundColor.toJson())
return obj
    }

    fun clone(): RoundButton {
        // Colors are rebuilt from their value rather than reused, so the copy shares no
        // GalleroColor instance with this button.
        return RoundButton(
            visible,
            accessibilityDescription,
            accessibilityState,
            activeAccessibilityState,
            GalleroColor(backgroundColor.value),
            GalleroColor(foregroundColor.value),
            GalleroColor(activeBackgroundColor.value),
            GalleroColor(activeForegroundColor.value)
        )
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // visible is stored as an int, 1 or 0, and createFromParcel treats any non-zero value as
        // true. The order of these writes must stay in step with the reads there.
        parcel.writeInt(if (visible) 1 else 0)
        parcel.writeString(accessibilityDescription)
        parcel.writeString(accessibilityState)
        parcel.writeString(activeAccessibilityState)
        backgroundColor.writeToParcel(parcel, flags)
        foregroundColor.writeToParcel(parcel, flags)
        activeBackgroundColor.writeToParcel(parcel, flags)
        activeForegroundColor.writeToParcel(parcel, flags)
    }

    companion object {
        @JvmStatic
        fun default(): RoundButton {
            return RoundButton()
        }

        @JvmField
        val CREATOR: Parcelable.Creator<RoundButton> = object : Parcelable.Creator<RoundButton> {
            override fun createFromParcel(parcel: Parcel): RoundButton {
                // readString()!! throws if a string slot holds null. writeToParcel only writes the
                // three non-nullable strings, so a parcel written by it has no null in those
                // slots.
                return RoundButton(
                    parcel.readInt() != 0,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    GalleroColor.CREATOR.createFromParcel(parcel),
                    GalleroColor.CREATOR.createFromParcel(parcel),
                    GalleroColor.CREATOR.createFromParcel(parcel),
                    GalleroColor.CREATOR.createFromParcel(parcel)
                )
            }

            override fun newArray(size: Int): Array<RoundButton?> {
                return arrayOfNulls(size)
            }
        }
    }

}
