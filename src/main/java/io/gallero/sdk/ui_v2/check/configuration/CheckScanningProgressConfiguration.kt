/*
 * Holds the progress-bar settings for check scanning and converts them to and from JSON, maps and
 * Android parcels. The map constructor reads each key separately, and the JSON constructor first
 * turns the object into a map. Any key missing from the map falls back to the same default that
 * the primary constructor uses. writeToParcel and CREATOR must keep the same field order: the
 * enabled flag, then the color, then the duration.
 */
package io.gallero.sdk.ui_v2.check.configuration

import android.os.Parcel
import android.os.Parcelable

import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.GalleroColor

import org.json.JSONObject

/**
 * Contains parameters for customizing the progress bar while the Check Scanning process is performed.
 */
data class CheckScanningProgressConfiguration(
    /**
     * Defines whether the progress bar is enabled or not.
     */
    var enabled: Boolean = true,

    /**
     * Color of the progress bar.
     */
    var progressColor: GalleroColor = GalleroColor("#40A9FF", false),

    /**
     * Duration of the progress animation.
     */
    var animationDuration: Int = 1000

): Parcelable {

    override fun describeContents() = 0

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("enabled", enabled)
        put("progressColor", progressColor.toJson())
        put("animationDuration", animationDuration)
    }

    /**
     * Clones the configuration.
     */
    fun clone(): CheckScanningProgressConfiguration {

        // Builds a new GalleroColor from the current value, so the copy does not hold the
        // original's color instance.
        return CheckScanningProgressConfiguration(
            enabled,
            GalleroColor(progressColor.value),
            animationDuration
        )
    }

    constructor(source: Map<String, Any?>) : this(
        enabledFrom(source),
        colorFrom(source),
        durationFrom(source)
    )

    constructor(json: JSONObject) : this(
        json.toMap()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {

        // The boolean is written as 1 or 0, and createFromParcel reads any nonzero int back as
        // true.
        writeInt(if (enabled) 1 else 0)
        writeParcelable(progressColor, flags)
        writeInt(animationDuration)
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<CheckScanningProgressConfiguration> {
            override fun createFromParcel(parcel: Parcel) = parcel.run {

                // Reads the fields in the same order writeToParcel wrote them, and the color is
                // asserted non-null, so a null color throws.
                CheckScanningProgressConfiguration(
                    readInt() != 0,
                    readParcelable<GalleroColor>(CheckScanningProgressConfiguration::class.java.classLoader)!!,
                    readInt()
                )
            }

            override fun newArray(size: Int) = arrayOfNulls<CheckScanningProgressConfiguration>(size)
        }

        @JvmStatic
        fun default() = CheckScanningProgressConfiguration()

        private fun enabledFrom(source: Map<String, Any?>): Boolean {

            // A key that is present but maps to null still takes this branch, and the cast throws
            // instead of falling back to true.
            return if (source.containsKey("enabled")) {
                source["enabled"] as Boolean
            } else {
                true
            }
        }

        private fun colorFrom(source: Map<String, Any?>): GalleroColor {

            return if (source.containsKey("progressColor")) {
                GalleroColor(source["progressColor"] as String, false)
            } else {
                GalleroColor("#40A9FF", false)
            }
        }

        private fun durationFrom(source: Map<String, Any?>): Int {

            // The value is cast to Number rather than Int because a parsed JSON number may arrive
            // as another numeric type, and toInt truncates, so 1500.7 becomes 1500.
            return if (source.containsKey("animationDuration")) {
                (source["animationDuration"] as Number).toInt()
            } else {
                1000
            }
        }
    }
}
