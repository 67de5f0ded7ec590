/*
 * Holds the styling of a camera-permission screen as one mutable value: status bar mode, colors,
 * icon, two buttons and two text blocks. It can be built from defaults, a JSON object or a map,
 * and turned back into JSON or sent through a Parcel. The JSON constructor turns the object into a
 * map and hands it to the map constructor, whose companion helpers take each field from its key or
 * from a fallback. Parcel writing and reading go through the nested types' own parcel code in one
 * fixed field order. clone rebuilds the nested values instead of sharing them.
 */
package io.gallero.sdk.ui_v2.common

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

/**
 * Every property is a var with a default, so the no-argument call used by default() and partial
 * named-argument calls both work; the data-class equals and copy() work on the nested objects as
 * they are, and copy() shares them.
 */
data class CameraPermissionScreen(
        var statusBarMode: StatusBarMode = StatusBarMode.DARK,
        var background: GalleroColor = GalleroColor("?sbColorSurface", false),
        var iconBackground: GalleroColor = GalleroColor("?sbColorOutline", false),
        var icon: IconStyle = IconStyle(
                color = GalleroColor("?sbColorOnSurface", false)
        ),
        var enableCameraButton: ButtonConfiguration = ButtonConfiguration(
                text = "?cameraPermissionEnableCameraButton",
                background = BackgroundStyle(
                        GalleroColor("?sbColorPrimary", false),
                        GalleroColor("?sbColorPrimary", false),
                        0.0
                ),
                foreground = ForegroundStyle(false, GalleroColor("?sbColorOnPrimary", false))
        ),
        var closeButton: ButtonConfiguration = ButtonConfiguration(
                text = "?cameraPermissionCloseButton",
                background = BackgroundStyle(
                        GalleroColor("#00000000", false),
                        GalleroColor("#00000000", false),
                        0.0
                ),
                foreground = ForegroundStyle(false, GalleroColor("?sbColorPrimary", false))
        ),
        var enableCameraTitle: StyledText = StyledText(
                text = "?cameraPermissionEnableCameraTitle",
                color = GalleroColor("?sbColorOnSurface", false)
        ),
        var enableCameraExplanation: StyledText = StyledText(
                text = "?cameraPermissionEnableCameraExplanation",
                color = GalleroColor("?sbColorOnSurfaceVariant", false)
        )
) : Parcelable
{
    // A key whose value is not of the type the matching helper casts to makes construction throw
    // rather than fall back to the default.
    constructor(json: JSONObject) : this(
            json.toMap()
    )

    // Keys missing from the map fall back to the default values.
    constructor(source: Map<String, Any?>) : this(
            modeOf(source), backgroundOf(source), iconBackgroundOf(source), iconOf(source),
            enableCameraButtonOf(source), closeButtonOf(source), enableCameraTitleOf(source),
            enableCameraExplanationOf(source)
    )

    // Returns 0 because nothing written by writeToParcel is a file descriptor.
    override fun describeContents(): Int = 0

    // The Parcel holds no keys, only values in sequence, so this order must match the read order
    // in Creator.createFromParcel exactly; adding, removing or reordering a property means editing
    // both methods together.
    override fun writeToParcel(dest: Parcel, flags: Int)
    {
        // The enum goes in by name and comes back through valueOf, so the constant names must be
        // the same on both sides or reading throws.
        dest.writeString(statusBarMode.name)
        background.writeToParcel(dest, flags)
        iconBackground.writeToParcel(dest, flags)
        icon.writeToParcel(dest, flags)
        enableCameraButton.writeToParcel(dest, flags)
        closeButton.writeToParcel(dest, flags)
        enableCameraTitle.writeToParcel(dest, flags)
        enableCameraExplanation.writeToParcel(dest, flags)
    }

    // Android finds the Parcelable creator through the static CREATOR field; this class is created
    // once in the companion and exposed there.
    class Creator : Parcelable.Creator<CameraPermissionScreen>
    {
        /**
         * Reads the eight values in the order writeToParcel wrote them; a null status-bar string
         * fails at the non-null assertion.
         */
        override fun createFromParcel(source: Parcel): CameraPermissionScreen = CameraPermissionScreen(
                StatusBarMode.valueOf(source.readString()!!), GalleroColor.CREATOR.createFromParcel(source),
                GalleroColor.CREATOR.createFromParcel(source),
                IconStyle.CREATOR.createFromParcel(source), ButtonConfiguration.CREATOR.createFromParcel(source),
                ButtonConfiguration.CREATOR.createFromParcel(source),
                StyledText.CREATOR.createFromParcel(source), StyledText.CREATOR.createFromParcel(source)
        )

        /**
         * Entries start as null and are filled by the caller.
         */
        override fun newArray(size: Int): Array<CameraPermissionScreen?> = arrayOfNulls(size)
    }

    companion object
    {
        // JvmStatic lets Java callers write CameraPermissionScreen.default() without going through
        // Companion.
        @JvmStatic
        fun default() = CameraPermissionScreen()

        // JvmField exposes CREATOR as a plain static field, which the Parcelable lookup requires.
        @JvmField
        val CREATOR: Parcelable.Creator<CameraPermissionScreen> = Creator()

        // Only the presence of the key is checked, so a key that is present but holds null or a
        // non-string value makes the cast throw instead of yielding DARK.
        private fun modeOf(source: Map<String, Any?>): StatusBarMode = when (source.containsKey("statusBarMode"))
        {
            true -> StatusBarMode.fromJson(source["statusBarMode"] as String)
            false -> StatusBarMode.DARK
        }

        private fun backgroundOf(source: Map<String, Any?>): GalleroColor = when (source.containsKey("background"))
        {
            // The string is passed to GalleroColor unchanged, with the second argument fixed to
            // false, as for every color built in this class.
            true -> GalleroColor(source["background"] as String, false)
            // The fallbacks in these helpers repeat the primary constructor's defaults by hand. If
            // one default is edited without the other, a map lacking the key produces a different
            // screen than default().
            false -> GalleroColor("?sbColorSurface", false)
        }

        private fun iconBackgroundOf(source: Map<String, Any?>): GalleroColor =
                when (source.containsKey("iconBackground"))
                {
                    true -> GalleroColor(source["iconBackground"] as String, false)
                    false -> GalleroColor("?sbColorOutline", false)
                }

        // The nested value is cast to a map without checking its generic types; IconStyle's own
        // map constructor reads its keys.
        private fun iconOf(source: Map<String, Any?>): IconStyle = when (source.containsKey("icon"))
        {
            true -> IconStyle(source["icon"] as Map<String, Any?>)
            false -> IconStyle(color = GalleroColor("?sbColorOnSurface", false))
        }

        private fun enableCameraButtonOf(source: Map<String, Any?>): ButtonConfiguration =
                when (source.containsKey("enableCameraButton"))
                {
                    // A missing key gives the full default button, but a present key gives only
                    // what ButtonConfiguration's map constructor builds from that nested map.
                    true -> ButtonConfiguration(source["enableCameraButton"] as Map<String, Any?>)
                    false -> ButtonConfiguration(
                            text = "?cameraPermissionEnableCameraButton",
                            background = BackgroundStyle(
                                    GalleroColor("?sbColorPrimary", false),
                                    GalleroColor("?sbColorPrimary", false),
                                    0.0
                            ),
                            foreground = ForegroundStyle(false, GalleroColor("?sbColorOnPrimary", false))
                    )
                }

        private fun closeButtonOf(source: Map<String, Any?>): ButtonConfiguration =
                when (source.containsKey("closeButton"))
                {
                    true -> ButtonConfiguration(source["closeButton"] as Map<String, Any?>)
                    false -> ButtonConfiguration(
                            text = "?cameraPermissionCloseButton",
                            background = BackgroundStyle(
                                    GalleroColor("#00000000", false),
                                    GalleroColor("#00000000", false),
                                    0.0
                            ),
                            foreground = ForegroundStyle(false, GalleroColor("?sbColorPrimary", false))
                    )
                }

        private fun enableCameraTitleOf(source: Map<String, Any?>): StyledText =
                when (source.containsKey("enableCameraTitle"))
                {
                    // The same pattern as the buttons: the nested map is handed whole to
                    // StyledText's map constructor.
                    true -> StyledText(source["enableCameraTitle"] as Map<String, Any?>)
                    false -> StyledText(
                            text = "?cameraPermissionEnableCameraTitle",
                            color = GalleroColor("?sbColorOnSurface", false)
                    )
                }

        private fun enableCameraExplanationOf(source: Map<String, Any?>): StyledText =
                when (source.containsKey("enableCameraExplanation"))
                {
                    true -> StyledText(source["enableCameraExplanation"] as Map<String, Any?>)
                    false -> StyledText(
                            text = "?cameraPermissionEnableCameraExplanation",
                            color = GalleroColor("?sbColorOnSurfaceVariant", false)
                    )
                }
    }

    // The status bar mode and both colors are serialized without config, while the nested styles
    // receive it. The keys written are the same ones the map constructor reads.
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()) = JSONObject().also { json ->
        json.put("statusBarMode", this.statusBarMode.toJson())
        json.put("background", this.background.toJson())
        json.put("iconBackground", this.iconBackground.toJson())
        json.put("icon", this.icon.toJson(config))
        json.put("enableCameraButton", this.enableCameraButton.toJson(config))
        json.put("closeButton", this.closeButton.toJson(config))
        json.put("enableCameraTitle", this.enableCameraTitle.toJson(config))
        json.put("enableCameraExplanation", this.enableCameraExplanation.toJson(config))
    }

    // New GalleroColor instances are built from each color's value, and each nested style uses its
    // own clone. Unlike copy(), the result therefore does not share those nested instances with
    // this object.
    fun clone() = CameraPermissionScreen(
            statusBarMode, GalleroColor(background.value), GalleroColor(iconBackground.value), icon.clone(),
            enableCameraButton.clone(), closeButton.clone(),
            enableCameraTitle.clone(), enableCameraExplanation.clone()
    )
}
