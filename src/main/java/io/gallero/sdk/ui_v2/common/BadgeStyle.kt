/*
 * Holds a badge's display settings: whether it shows, its background style and its foreground
 * color. It converts them between a map or JSONObject, JSON output and a Parcel. Map input is read
 * key by key through the companion's helpers, and toJson writes the same three keys back. The
 * parcel path writes and reads the fields in one fixed order, and clone copies the background
 * through its own clone.
 */
package io.gallero.sdk.ui_v2.common

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

data class BadgeStyle(
    var visible: Boolean = true,

    var background: BackgroundStyle = BackgroundStyle(),

    var foregroundColor: GalleroColor = GalleroColor("?sbColorOnSurface", false)
) : Parcelable {
    companion object {
        /**
         * Returns a fresh instance on each call, so callers never share one mutable default
         * object.
         */
        @JvmStatic
        fun default(): BadgeStyle = BadgeStyle()

        @JvmField
        val CREATOR: Parcelable.Creator<BadgeStyle> = Creator()

        // A present key must hold a non-null value of the expected type; a missing key falls back to the default.
        private fun visibleFrom(source: Map<String, Any?>): Boolean {
            val key = "visible"
            // A present value that is null or not a Boolean makes the cast throw, which fails the
            // whole map constructor.
            return if (source.containsKey(key)) source[key] as Boolean else true
        }

        @Suppress("UNCHECKED_CAST")
        private fun backgroundFrom(source: Map<String, Any?>): BackgroundStyle {
            val key = "background"
            return if (source.containsKey(key)) {
                BackgroundStyle(source[key] as Map<String, Any?>)
            } else {
                BackgroundStyle()
            }
        }

        private fun foregroundColorFrom(source: Map<String, Any?>): GalleroColor {
            val key = "foregroundColor"
            return if (source.containsKey(key)) {
                GalleroColor(source[key] as String, false)
            } else {
                GalleroColor("?sbColorOnSurface", false)
            }
        }
    }

    // region deserialization
    internal constructor(source: Map<String, Any?>) : this(
        visibleFrom(source),
        backgroundFrom(source),
        foregroundColorFrom(source),
    )

    /**
     * Converts the JSON to a map first, so JSON input and map input share the same defaults and
     * casts.
     */
    internal constructor(json: JSONObject) : this(json.toMap())
    // endregion

    // region serialization
    override fun describeContents(): Int = 0

    fun toJson(
        config: ToJsonConfiguration = ToJsonConfiguration.default(),
    ): JSONObject = JSONObject().apply {
        put("visible", visible)
        // The background serializes itself and receives the same config, while the color's toJson
        // is called without it.
        put("background", background.toJson(config))
        put("foregroundColor", foregroundColor.toJson())
    }
    // endregion

    // region copy
    fun clone(): BadgeStyle = BadgeStyle(
        this@BadgeStyle.visible,
        this@BadgeStyle.background.clone(),
        GalleroColor(this@BadgeStyle.foregroundColor.value),
    )
    // endregion

    // region parcelization
    override fun writeToParcel(
        dest: Parcel,
        flags: Int,
    ) {
        // These three writes run in the same order that Creator reads them, and changing the order
        // on one side only would misread the parcel.
        dest.writeInt(if (visible) 1 else 0)
        background.writeToParcel(dest, flags)
        foregroundColor.writeToParcel(dest, flags)
    }

    class Creator : Parcelable.Creator<BadgeStyle> {
        override fun createFromParcel(source: Parcel): BadgeStyle {
            // Any non-zero int reads as true, so the 1 written for visible = true comes back as
            // true and a 0 comes back as false.
            val visible = source.readInt() != 0
            val background = BackgroundStyle.CREATOR.createFromParcel(source)
            val foregroundColor = GalleroColor.CREATOR.createFromParcel(source)

            return BadgeStyle(
                visible,
                background,
                foregroundColor,
            )
        }

        override fun newArray(size: Int): Array<BadgeStyle?> {
            return arrayOfNulls(size)
        }
    }
    // endregion
}
