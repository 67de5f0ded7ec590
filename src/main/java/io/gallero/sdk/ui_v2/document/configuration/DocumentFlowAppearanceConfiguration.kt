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
 * The configuration that appearance of the screens.
 *
 * @property statusBarMode - The mode of appearance the status bar in flow.
 * @property navigationBarMode - The mode of appearance the navigation bar in flow.
 * @property topBarBackgroundColor - The background color of the top bar in flow.
 * @property bottomBarBackgroundColor - The background color of the bottom bar in flow.
 * @property orientationLockMode - The mode of lock orientation for device in flow.
 */
data class DocumentFlowAppearanceConfiguration(
    /**
     * The mode of appearance the status bar in flow.
     *
     * Default value is [StatusBarMode.LIGHT].
     */
    var statusBarMode: StatusBarMode = StatusBarMode.LIGHT,

    /**
     * The mode of appearance the navigation bar in flow.
     *
     * Default value is [NavigationBarMode.LIGHT].
     */
    var navigationBarMode: NavigationBarMode = NavigationBarMode.LIGHT,

    /**
     * The background color of the top bar in flow.
     *
     * Default value is `GalleroColor("?sbColorPrimary", false)`.
     */
    var topBarBackgroundColor: GalleroColor = GalleroColor("?sbColorPrimary", false),

    /**
     * The background color of the bottom bar in flow.
     *
     * Default value is `GalleroColor("?sbColorPrimary", false)`.
     */
    var bottomBarBackgroundColor: GalleroColor = GalleroColor("?sbColorPrimary", false),

    /**
     * The mode of lock orientation for device in flow.
     *
     * Default value is [OrientationLockMode.NONE].
     */
    var orientationLockMode: OrientationLockMode = OrientationLockMode.NONE
) : Parcelable {

    /**
     * Each absent key falls back to the same default as the primary constructor, so an empty map
     * gives default(). A present value must be a String, or the cast throws ClassCastException.
     * Colors read here are built with false as the second argument, matching the defaults.
     */
    constructor(source: Map<String, Any?>) : this(
        statusBarMode = if (source.containsKey("statusBarMode")) StatusBarMode.fromJson(source["statusBarMode"] as String) else StatusBarMode.LIGHT,
        navigationBarMode = if (source.containsKey("navigationBarMode")) NavigationBarMode.fromJson(source["navigationBarMode"] as String) else NavigationBarMode.LIGHT,
        topBarBackgroundColor = if (source.containsKey("topBarBackgroundColor")) GalleroColor(source["topBarBackgroundColor"] as String, false) else GalleroColor("?sbColorPrimary", false),
        bottomBarBackgroundColor = if (source.containsKey("bottomBarBackgroundColor")) GalleroColor(source["bottomBarBackgroundColor"] as String, false) else GalleroColor("?sbColorPrimary", false),
        orientationLockMode = if (source.containsKey("orientationLockMode")) OrientationLockMode.fromJson(source["orientationLockMode"] as String) else OrientationLockMode.NONE
    )

    constructor(json: JSONObject) : this(json.toMap())

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order must match the read order in createFromParcel: status bar, navigation bar,
     * top color, bottom color, orientation. Enums travel as their names and are restored with
     * valueOf, so renaming a constant breaks parcels already written.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeString(statusBarMode.name)
        writeString(navigationBarMode.name)
        writeParcelable(topBarBackgroundColor, flags)
        writeParcelable(bottomBarBackgroundColor, flags)
        writeString(orientationLockMode.name)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<DocumentFlowAppearanceConfiguration> {
            override fun createFromParcel(parcel: Parcel): DocumentFlowAppearanceConfiguration {
                // The color reads use this class's loader to resolve GalleroColor. Every !! throws
                // if the parcel held null at that position.
                return DocumentFlowAppearanceConfiguration(
                    statusBarMode = StatusBarMode.valueOf(parcel.readString()!!),
                    navigationBarMode = NavigationBarMode.valueOf(parcel.readString()!!),
                    topBarBackgroundColor = parcel.readParcelable<GalleroColor>(DocumentFlowAppearanceConfiguration::class.java.classLoader)!!,
                    bottomBarBackgroundColor = parcel.readParcelable<GalleroColor>(DocumentFlowAppearanceConfiguration::class.java.classLoader)!!,
                    orientationLockMode = OrientationLockMode.valueOf(parcel.readString()!!)
                )
            }

            override fun newArray(size: Int): Array<DocumentFlowAppearanceConfiguration?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * This is the same as calling the no-argument constructor. Every field takes its declared
         * default.
         */
        @JvmStatic
        fun default() = DocumentFlowAppearanceConfiguration()
    }

    /**
     * The config argument is ignored. The keys written here are the same keys the map constructor
     * reads.
     */
    fun toJson(
        @Suppress("UNUSED_PARAMETER") config: ToJsonConfiguration = ToJsonConfiguration.default()
    ): JSONObject {
        val json = JSONObject()
        json.put("statusBarMode", statusBarMode.toJson())
        json.put("navigationBarMode", navigationBarMode.toJson())
        json.put("topBarBackgroundColor", topBarBackgroundColor.toJson())
        json.put("bottomBarBackgroundColor", bottomBarBackgroundColor.toJson())
        json.put("orientationLockMode", orientationLockMode.toJson())
        return json
    }

    /**
     * Enum values are shared as they are. New GalleroColor instances are built from each value, so
     * the copy does not hold the original color objects.
     */
    fun clone(): DocumentFlowAppearanceConfiguration {
        return DocumentFlowAppearanceConfiguration(
            statusBarMode = statusBarMode,
            navigationBarMode = navigationBarMode,
            topBarBackgroundColor = GalleroColor(topBarBackgroundColor.value),
            bottomBarBackgroundColor = GalleroColor(bottomBarBackgroundColor.value),
            orientationLockMode = orientationLockMode
        )
    }
}
