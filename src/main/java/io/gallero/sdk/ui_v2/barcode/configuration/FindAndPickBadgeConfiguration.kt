/*
 * Holds three badge styles, one per state of a found barcode (partially scanned, rejected,
 * completed), and converts them between forms: a key-value map or JSON object via the secondary
 * constructors, a JSON object via toJson, an Android Parcel via writeToParcel and Creator, and a
 * copy via clone. Each path handles the three styles in the same partiallyScanned, rejected,
 * completed order. The map constructor repeats the primary constructor's defaults for each missing
 * key, so any change to one set of defaults must be copied to the other.
 */
package io.gallero.sdk.ui_v2.barcode.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.BackgroundStyle
import io.gallero.sdk.ui_v2.common.BadgeStyle
import io.gallero.sdk.ui_v2.common.GalleroColor
import org.json.JSONObject

/**
 * Configuration of the badge styles used for the different states of a found barcode.
 */
data class FindAndPickBadgeConfiguration(

    /**
     * Badge style to indicate that a barcode is recognized, but is not yet safe or complete
     * according to your use-case.
     */
    var partiallyScanned: BadgeStyle = BadgeStyle(
        visible = true,
        background = BackgroundStyle(
            fillColor = GalleroColor("#FFFFFF30"),
            strokeColor = GalleroColor("?sbColorWarning"),
            strokeWidth = 0.0,
        ),
        foregroundColor = GalleroColor("?sbColorOnSurface")
    ),

    /**
     * Badge style to indicate that a barcode is recognized, but is deemed invalid or unsafe
     * according to your use-case.
     */
    var rejected: BadgeStyle = BadgeStyle(
        visible = true,
        background = BackgroundStyle(
            fillColor = GalleroColor("#FFFFFF30"),
            strokeColor = GalleroColor("?sbColorNegative"),
            strokeWidth = 0.0,
        ),
        foregroundColor = GalleroColor("?sbColorOnSurface")
    ),

    /**
     * Badge style to indicate that a barcode that has already been scanned and flagged as
     * done according to your use-case.
     */
    var completed: BadgeStyle = BadgeStyle(
        visible = true,
        background = BackgroundStyle(
            fillColor = GalleroColor("#FFFFFF30"),
            strokeColor = GalleroColor("?sbColorPositive"),
            strokeWidth = 0.0,
        ),
        foregroundColor = GalleroColor("?sbColorOnSurface")
    ),

) : Parcelable {

    override fun describeContents(): Int = 0

    companion object {
        @JvmStatic
        fun default(): FindAndPickBadgeConfiguration {
            return FindAndPickBadgeConfiguration()
        }

        @JvmField
        val CREATOR: Parcelable.Creator<FindAndPickBadgeConfiguration> = Creator()
    }

    class Creator : Parcelable.Creator<FindAndPickBadgeConfiguration> {
        /**
         * Reads the three styles in the exact order writeToParcel writes them. A mismatch would
         * give each state another state's style, and `!!` throws if a slot reads back as null.
         */
        override fun createFromParcel(parcel: Parcel): FindAndPickBadgeConfiguration {
            return FindAndPickBadgeConfiguration(
                partiallyScanned = parcel.readParcelable(FindAndPickBadgeConfiguration::class.java.classLoader)!!,
                rejected = parcel.readParcelable(FindAndPickBadgeConfiguration::class.java.classLoader)!!,
                completed = parcel.readParcelable(FindAndPickBadgeConfiguration::class.java.classLoader)!!,
            )
        }
        override fun newArray(size: Int): Array<FindAndPickBadgeConfiguration?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Each key is checked on its own, so a map holding only "rejected" keeps the defaults for the
     * other two states. A key that is present with a value that is not a map, or with a null
     * value, fails the cast and throws instead of falling back to the default.
     */
    constructor(source: Map<String, Any?>)
            : this(
        partiallyScanned = if (source.containsKey("partiallyScanned")) {
            BadgeStyle(source["partiallyScanned"] as Map<String, Any?>)
        } else {
            // This default duplicates the one in the primary constructor. If only one of them is
            // edited, instances built from a map and instances built directly will differ.
            BadgeStyle(
                visible = true,
                background = BackgroundStyle(
                    fillColor = GalleroColor("#FFFFFF30"),
                    strokeColor = GalleroColor("?sbColorWarning"),
                    strokeWidth = 0.0,
                ),
                foregroundColor = GalleroColor("?sbColorOnSurface")
            )
        },
        rejected = if (source.containsKey("rejected")) {
            BadgeStyle(source["rejected"] as Map<String, Any?>)
        } else {
            BadgeStyle(
                visible = true,
                background = BackgroundStyle(
                    fillColor = GalleroColor("#FFFFFF30"),
                    strokeColor = GalleroColor("?sbColorNegative"),
                    strokeWidth = 0.0,
                ),
                foregroundColor = GalleroColor("?sbColorOnSurface")
            )
        },
        completed = if (source.containsKey("completed")) {
            BadgeStyle(source["completed"] as Map<String, Any?>)
        } else {
            BadgeStyle(
                visible = true,
                background = BackgroundStyle(
                    fillColor = GalleroColor("#FFFFFF30"),
                    strokeColor = GalleroColor("?sbColorPositive"),
                    strokeWidth = 0.0,
                ),
                foregroundColor = GalleroColor("?sbColorOnSurface")
            )
        },
    )

    /**
     * Flattens the JSON with toMap and delegates to the map constructor, so the same per-key
     * defaults and cast rules apply.
     */
    constructor(json: JSONObject)
            : this(json.toMap())

    /**
     * Writes the styles under the same keys the map constructor reads. The given config is passed
     * unchanged to every nested style.
     */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        return JSONObject().apply {
            put("partiallyScanned", partiallyScanned.toJson(config))
            put("rejected", rejected.toJson(config))
            put("completed", completed.toJson(config))
        }
    }

    /**
     * Calls clone on each style instead of reusing the references. A data-class copy() would share
     * the same mutable style objects between the original and the copy.
     */
    fun clone(): FindAndPickBadgeConfiguration {
        return FindAndPickBadgeConfiguration(
            partiallyScanned = partiallyScanned.clone(),
            rejected = rejected.clone(),
            completed = completed.clone(),
        )
    }

    /**
     * The write order here defines the parcel layout that createFromParcel reads, so any new field
     * must be added at the same position in both.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(partiallyScanned, flags)
        dest.writeParcelable(rejected, flags)
        dest.writeParcelable(completed, flags)
    }
}
