/*
 * Holds the colors, bar modes and orientation lock for the cropping screen, each with a default
 * when it is not given. A map or a JSONObject can build it: the JSON constructor converts to a map
 * and hands off to the map constructor, and toJson writes the same five keys back so the two
 * round-trip. Parceling writes and reads the fields in one fixed order, with enums stored by name.
 * clone gives a copy that shares no GalleroColor instance with the original.
 */
package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.NavigationBarMode
import io.gallero.sdk.ui_v2.common.OrientationLockMode
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.StatusBarMode
import org.json.JSONObject

/**
 * Controls the appearance details of the Cropping Screen
 */
data class CroppingAppearanceConfiguration(

        /**
         * Controls the status bar mode
         */
        var statusBarMode: StatusBarMode = StatusBarMode.LIGHT,

        /**
         * Controls the navigation bar mode
         */
        var navigationBarMode: NavigationBarMode = NavigationBarMode.LIGHT,

        /**
         * Controls the top bar background color
         */
        var topBarBackgroundColor: GalleroColor = GalleroColor("?sbColorPrimary"),

        /**
         * Controls the bottom bar background color
         */
        var bottomBarBackgroundColor: GalleroColor = GalleroColor("?sbColorPrimary"),

        /**
         * Controls the orientation lock mode.
         */
        var orientationLockMode: OrientationLockMode = OrientationLockMode.NONE

): Parcelable {

    // A key that is present must hold a non-null string; missing keys fall back to the defaults
    constructor(source: Map<String, Any?>) : this(
            statusBarMode = if (source.containsKey("statusBarMode")) StatusBarMode.fromJson(source["statusBarMode"] as String) else StatusBarMode.LIGHT,
            navigationBarMode = if (source.containsKey("navigationBarMode")) NavigationBarMode.fromJson(source["navigationBarMode"] as String) else NavigationBarMode.LIGHT,
            topBarBackgroundColor = if (source.containsKey("topBarBackgroundColor")) GalleroColor(source["topBarBackgroundColor"] as String) else GalleroColor("?sbColorPrimary"),
            bottomBarBackgroundColor = if (source.containsKey("bottomBarBackgroundColor")) GalleroColor(source["bottomBarBackgroundColor"] as String) else GalleroColor("?sbColorPrimary"),
            orientationLockMode = if (source.containsKey("orientationLockMode")) OrientationLockMode.fromJson(source["orientationLockMode"] as String) else OrientationLockMode.NONE
    )

    /**
     * Goes through toMap so JSON input follows exactly the same key and default rules as map
     * input.
     */
    constructor(json: JSONObject) : this(json.toMap())

    /**
     * Zero means the parcel carries no file descriptors.
     */
    override fun describeContents() = 0
    /**
     * Enums go out through their toJson forms, which the map constructor reads back with fromJson,
     * not the enum names used for parceling.
     */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()) = JSONObject().apply {
        put("statusBarMode", statusBarMode.toJson())
        put("navigationBarMode", navigationBarMode.toJson())
        put("topBarBackgroundColor", topBarBackgroundColor.toJson())
        put("bottomBarBackgroundColor", bottomBarBackgroundColor.toJson())
        put("orientationLockMode", orientationLockMode.toJson())
    }

    /**
     * A plain copy would share both GalleroColor objects, so fresh ones are built from their
     * values.
     */
    fun clone() = copy(
            topBarBackgroundColor = GalleroColor(topBarBackgroundColor.value),
            bottomBarBackgroundColor = GalleroColor(bottomBarBackgroundColor.value)
    )

    /**
     * The write order here must match the read order in createFromParcel exactly, because parcel
     * values are read by position, not by key.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Stored by enum name, so renaming a constant breaks reading of parcels written under the
        // old name.
        dest.writeString(statusBarMode.name)
        dest.writeString(navigationBarMode.name)

        dest.writeParcelable(topBarBackgroundColor, flags)
        dest.writeParcelable(bottomBarBackgroundColor, flags)

        dest.writeString(orientationLockMode.name)
    }

    /**
     * Holds the parcel factory and the default factory.
     */
    companion object {
        /**
         * Makes CREATOR a static field, which is where Android looks for a Parcelable's creator.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<CroppingAppearanceConfiguration> {
            // valueOf throws IllegalArgumentException if a stored name matches no constant.
            override fun createFromParcel(source: Parcel) = CroppingAppearanceConfiguration(
                    statusBarMode = StatusBarMode.valueOf(source.readString()!!),
                    navigationBarMode = NavigationBarMode.valueOf(source.readString()!!),
                    topBarBackgroundColor = source.readParcelable<GalleroColor>(CroppingAppearanceConfiguration::class.java.classLoader)!!,
                    bottomBarBackgroundColor = source.readParcelable<GalleroColor>(CroppingAppearanceConfiguration::class.java.classLoader)!!,
                    orientationLockMode = OrientationLockMode.valueOf(source.readString()!!)
            )
            // Gives an array of the requested size with every slot set to null.
            override fun newArray(size: Int) = arrayOfNulls<CroppingAppearanceConfiguration>(size)
        }

        /**
         * Creates the default configuration for the Cropping Screen
         */
        @JvmStatic
        fun default() = CroppingAppearanceConfiguration()
    }
}
