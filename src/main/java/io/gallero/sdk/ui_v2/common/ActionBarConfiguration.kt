/*
 * Holds the settings for the flash, zoom and flip camera round buttons, and converts them to and
 * from a map or JSON object, a Parcel and a deep copy. The map constructor takes each button from
 * its key when that key is present; otherwise it builds the same defaults as the primary
 * constructor. The JSON constructor turns the object into a map and then follows that same path.
 * toJson writes the buttons under the keys the map constructor reads, so its output can be read
 * back in. writeToParcel and CREATOR must keep one order: flash, then zoom, then flip camera.
 */
package io.gallero.sdk.ui_v2.common

import android.os.Parcel
import android.os.Parcelable

import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration

import org.json.JSONObject

data class ActionBarConfiguration(
    /**
     * Configuration of the "flash" button.<br>
     * Can be set visible / invisible, a11y descriptions and tones changed.<br>
     * By default the button is visible and uses the tones:<br>
     * - "?sbColorSurfaceHigh"<br>
     * - "?sbColorOnPrimary"<br>
     * - "?sbColorWarning"<br>
     * - "#1C1B1F"
     */
    var flashButton: RoundButton = RoundButton(
        true,
        "?accessibilityDescriptionFlashButton",
        "?accessibilityStateFlashOffButton",
        "?accessibilityStateFlashOnButton",
        GalleroColor("?sbColorSurfaceHigh", false),
        GalleroColor("?sbColorOnPrimary", false),
        GalleroColor("?sbColorWarning", false),
        GalleroColor("#1C1B1F", false),
    ),
    /**
     * Configuration of the "zoom" button.<br>
     * Can be set visible / invisible, a11y descriptions and tones changed.<br>
     * By default the button is visible and uses the tones:<br>
     * - "?sbColorSurfaceHigh"<br>
     * - "?sbColorOnPrimary"<br>
     * - "?sbColorSurfaceHigh"<br>
     * - "?sbColorOnPrimary"
     */
    var zoomButton: RoundButton = RoundButton(
        true,
        "?accessibilityDescriptionZoomButton",
        "",
        "",
        GalleroColor("?sbColorSurfaceHigh", false),
        GalleroColor("?sbColorOnPrimary", false),
        GalleroColor("?sbColorSurfaceHigh", false),
        GalleroColor("?sbColorOnPrimary", false)
    ),
    /**
     * Configuration of the "flip camera" button.<br>
     * Can be set visible / invisible, a11y descriptions and tones changed.<br>
     * By default the button is visible and uses the tones:<br>
     * - "?sbColorSurfaceHigh"<br>
     * - "?sbColorOnPrimary"<br>
     * - "?sbColorWarning"<br>
     * - "#1C1B1F"
     */
    var flipCameraButton: RoundButton = RoundButton(
        true,
        "?accessibilityDescriptionFlipCameraButton",
        "?accessibilityStateFlipCameraBackButton",
        "?accessibilityStateFlipCameraFrontButton",
        GalleroColor("?sbColorSurfaceHigh", false),
        GalleroColor("?sbColorOnPrimary", false),
        GalleroColor("?sbColorWarning", false),
        GalleroColor("#1C1B1F", false)
    )
) : Parcelable {

    /**
     * Only the presence of each key is checked, not its value. A key mapped to null fails the cast
     * to a non-null Map and throws, and a value that is not a map throws ClassCastException. The
     * fallback buttons repeat the primary constructor's defaults, so any change to a default must
     * be made in both places.
     */
    constructor(source: Map<String, Any?>) : this(
        if (source.containsKey("flashButton")) RoundButton(source["flashButton"] as Map<String, Any?>)
            else RoundButton(
            true,
            "?accessibilityDescriptionFlashButton",
            "?accessibilityStateFlashOffButton",
            "?accessibilityStateFlashOnButton",
            GalleroColor("?sbColorSurfaceHigh", false),
            GalleroColor("?sbColorOnPrimary", false),
            GalleroColor("?sbColorWarning", false),
            GalleroColor("#1C1B1F", false),
        ),
        if (source.containsKey("zoomButton")) RoundButton(source["zoomButton"] as Map<String, Any?>)
            else RoundButton(
            true,
            "?accessibilityDescriptionZoomButton",
            "",
            "",
            GalleroColor("?sbColorSurfaceHigh", false),
            GalleroColor("?sbColorOnPrimary", false),
            GalleroColor("?sbColorSurfaceHigh", false),
            GalleroColor("?sbColorOnPrimary", false)
        ),
        if (source.containsKey("flipCameraButton")) RoundButton(source["flipCameraButton"] as Map<String, Any?>)
            else RoundButton(
            true,
            "?accessibilityDescriptionFlipCameraButton",
            "?accessibilityStateFlipCameraBackButton",
            "?accessibilityStateFlipCameraFrontButton",
            GalleroColor("?sbColorSurfaceHigh", false),
            GalleroColor("?sbColorOnPrimary", false),
            GalleroColor("?sbColorWarning", false),
            GalleroColor("#1C1B1F", false)
        ),
    )
    /**
     * Because JSON input is routed through the map constructor, the same keys and fallback
     * defaults apply to it.
     */
    constructor(json: JSONObject) : this(json.toMap())

    /**
     * Returns 0 because none of the parcelled content is flagged as a special object such as a
     * file descriptor.
     */
    override fun describeContents(): Int = 0
    /**
     * The config is passed down to each button's own toJson. The keys written here are exactly
     * those the map constructor looks up.
     */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val result = JSONObject()
        result.put("flashButton", this.flashButton.toJson(config))
        result.put("zoomButton", this.zoomButton.toJson(config))
        result.put("flipCameraButton", this.flipCameraButton.toJson(config))
        return result
    }

    /**
     * Each button is replaced by the result of its own clone() call. The data class copy() would
     * instead share the same RoundButton references between the two configurations.
     */
    fun clone(): ActionBarConfiguration {
        return ActionBarConfiguration(
            this.flashButton.clone(),
            this.zoomButton.clone(),
            this.flipCameraButton.clone(),
        )
    }

    /**
     * The write order here must match the read order in CREATOR.createFromParcel. If the two are
     * swapped, the buttons are restored into the wrong fields.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        flashButton.writeToParcel(dest, flags)
        zoomButton.writeToParcel(dest, flags)
        flipCameraButton.writeToParcel(dest, flags)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ActionBarConfiguration> {
            // Named arguments do not change the read order. Kotlin evaluates arguments in source
            // order, so flash, zoom and flip camera are read in the order they were written.
            override fun createFromParcel(parcel: Parcel) = ActionBarConfiguration(
                flashButton = RoundButton.CREATOR.createFromParcel(parcel),
                zoomButton = RoundButton.CREATOR.createFromParcel(parcel),
                flipCameraButton = RoundButton.CREATOR.createFromParcel(parcel)
            )

            // Supplies the typed array the Parcelable framework asks for. Its slots are filled
            // later.
            override fun newArray(size: Int): Array<ActionBarConfiguration?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun default(): ActionBarConfiguration {
            return ActionBarConfiguration()
        }
    }

}
