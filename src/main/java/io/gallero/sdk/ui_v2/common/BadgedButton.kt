/*
 * Holds the colors and visibility of a button with a badge: the badge background and foreground
 * colors, the normal pair and the active-state pair. Map or JSONObject input is read key by key,
 * with a per-key fallback when a key is missing. toJson writes the seven keys back under the same
 * names. The parcel path writes and reads the fields in one fixed order. clone builds a copy with
 * new GalleroColor objects made from each color's value.
 */
package io.gallero.sdk.ui_v2.common

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

/**
 * Each default here is repeated as a literal in the map constructor's fallbacks, so both must
 * change together or a map that lacks a key gives a different color than BadgedButton().
 */
data class BadgedButton(
    var badgeBackgroundColor: GalleroColor = GalleroColor("#FFFFFF", false),

    var badgeForegroundColor: GalleroColor = GalleroColor("#C8193C", false),

    var visible: Boolean = true,

    var backgroundColor: GalleroColor = GalleroColor("#0000007A", false),

    var foregroundColor: GalleroColor = GalleroColor("#FFFFFF", false),

    var activeBackgroundColor: GalleroColor = GalleroColor("#FFCE5C", false),

    var activeForegroundColor: GalleroColor = GalleroColor("#1C1B1F", false),
) : Parcelable {
    companion object {
        @JvmStatic
        fun default(): BadgedButton = BadgedButton()

        @JvmField
        val CREATOR: Parcelable.Creator<BadgedButton> = Creator()

        // A present key must hold a non-null value of the expected type; a missing key falls back to the default.
        private fun badgeBackgroundColorFrom(source: Map<String, Any?>): GalleroColor {
            val key = "badgeBackgroundColor"
            return if (source.containsKey(key)) {
                // Gives the same result as colorFrom(source, "badgeBackgroundColor", "#FFFFFF").
                GalleroColor(source[key] as String, false)
            } else {
                GalleroColor("#FFFFFF", false)
            }
        }

        private fun visibleFrom(source: Map<String, Any?>): Boolean {
            val key = "visible"
            return if (source.containsKey(key)) source[key] as Boolean else true
        }

        /**
         * Reads every color key except badgeBackgroundColor. For example, a map without
         * "backgroundColor" yields GalleroColor("#0000007A", false), while a present value that is
         * null or not a String makes the cast throw and fails the constructor.
         */
        private fun colorFrom(source: Map<String, Any?>, key: String, default: String): GalleroColor =
            if (source.containsKey(key)) {
                GalleroColor(source[key] as String, false)
            } else {
                GalleroColor(default, false)
            }
    }

    // region deserialization
    internal constructor(source: Map<String, Any?>) : this(
        badgeBackgroundColorFrom(source),
        colorFrom(source, "badgeForegroundColor", "#C8193C"),
        visibleFrom(source),
        colorFrom(source, "backgroundColor", "#0000007A"),
        colorFrom(source, "foregroundColor", "#FFFFFF"),
        colorFrom(source, "activeBackgroundColor", "#FFCE5C"),
        colorFrom(source, "activeForegroundColor", "#1C1B1F"),
    )

    /**
     * Reuses the map constructor after toMap, so JSON input gets the same fallbacks and casts.
     */
    internal constructor(json: JSONObject) : this(json.toMap())
    // endregion

    // region serialization
    override fun describeContents(): Int = 0

    fun toJson(
        config: ToJsonConfiguration = ToJsonConfiguration.default(),
    ): JSONObject = JSONObject().apply {
        // The key names match the ones the map constructor reads.
        put("badgeBackgroundColor", badgeBackgroundColor.toJson())
        put("badgeForegroundColor", badgeForegroundColor.toJson())
        put("visible", visible)
        put("backgroundColor", backgroundColor.toJson())
        put("foregroundColor", foregroundColor.toJson())
        put("activeBackgroundColor", activeBackgroundColor.toJson())
        put("activeForegroundColor", activeForegroundColor.toJson())
    }
    // endregion

    // region copy
    fun clone(): BadgedButton = BadgedButton(
        GalleroColor(this@BadgedButton.badgeBackgroundColor.value),
        GalleroColor(this@BadgedButton.badgeForegroundColor.value),
        this@BadgedButton.visible,
        GalleroColor(this@BadgedButton.backgroundColor.value),
        GalleroColor(this@BadgedButton.foregroundColor.value),
        GalleroColor(this@BadgedButton.activeBackgroundColor.value),
        GalleroColor(this@BadgedButton.activeForegroundColor.value),
    )
    // endregion

    // region parcelization
    override fun writeToParcel(
        dest: Parcel,
        flags: Int,
    ) {
        // Field order here must match createFromParcel exactly: the two badge colors, then the
        // visible flag as an int, then the four button colors.
        badgeBackgroundColor.writeToParcel(dest, flags)
        badgeForegroundColor.writeToParcel(dest, flags)
        dest.writeInt(if (visible) 1 else 0)
        backgroundColor.writeToParcel(dest, flags)
        foregroundColor.writeToParcel(dest, flags)
        activeBackgroundColor.writeToParcel(dest, flags)
        activeForegroundColor.writeToParcel(dest, flags)
    }

    class Creator : Parcelable.Creator<BadgedButton> {
        override fun createFromParcel(source: Parcel): BadgedButton {
            val badgeBackgroundColor = GalleroColor.CREATOR.createFromParcel(source)
            val badgeForegroundColor = GalleroColor.CREATOR.createFromParcel(source)
            // Read between the badge colors and the button colors, mirroring writeToParcel; any
            // non-zero int becomes true.
            val visible = source.readInt() != 0
            val backgroundColor = GalleroColor.CREATOR.createFromParcel(source)
            val foregroundColor = GalleroColor.CREATOR.createFromParcel(source)
            val activeBackgroundColor = GalleroColor.CREATOR.createFromParcel(source)
            val activeForegroundColor = GalleroColor.CREATOR.createFromParcel(source)

            return BadgedButton(
                badgeBackgroundColor,
                badgeForegroundColor,
                visible,
                backgroundColor,
                foregroundColor,
                activeBackgroundColor,
                activeForegroundColor,
            )
        }

        override fun newArray(size: Int): Array<BadgedButton?> {
            // Returns an all-null array of the requested size, as the Parcelable.Creator contract
            // expects.
            return arrayOfNulls(size)
        }
    }
    // endregion
}
