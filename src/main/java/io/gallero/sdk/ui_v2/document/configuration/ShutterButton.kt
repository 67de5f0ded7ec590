/*
 * Holds the camera shutter button settings as a mutable Parcelable data class that can be
 * round-tripped through JSON. A JSONObject goes through toMap into the map constructor, and toJson
 * writes the same four keys back out. The clone method copies the settings but gives the copy its
 * own color objects.
 */
package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.GalleroColor
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * Configuration for the shutter button in the camera screen.
 */
@Parcelize
data class ShutterButton(
    /**
     * Indicates whether the shutter button is enabled when auto snapping mode is on.
     */
    var enabledInAutoSnappingMode: Boolean = true,

    /**
     * The accessibility description for the shutter button.
     */
    var accessibilityDescription: String = "?accessibilityDescriptionCameraShutterButton",

    /**
     * The outer color of the shutter button.
     */
    var outerColor: GalleroColor = GalleroColor("?sbColorOnPrimary", false),

    /**
     * The inner color of the shutter button.
     */
    var innerColor: GalleroColor = GalleroColor("?sbColorOnPrimary", false)
) : Parcelable {

    companion object {
        /**
         * Lets Java callers write ShutterButton.default() without going through Companion.
         */
        @JvmStatic
        fun default(): ShutterButton {
            return ShutterButton()
        }
    }

    /**
     * Each default is used only when its key is absent. If the key is present but its value is
     * null or of the wrong type, the cast throws. Colors are read as plain strings and wrapped
     * with false.
     */
    constructor(source: Map<String, Any?>) : this(
        enabledInAutoSnappingMode = if (source.containsKey("enabledInAutoSnappingMode"))
            source["enabledInAutoSnappingMode"] as Boolean else true,
        accessibilityDescription = if (source.containsKey("accessibilityDescription"))
            source["accessibilityDescription"] as String else "?accessibilityDescriptionCameraShutterButton",
        outerColor = if (source.containsKey("outerColor"))
            GalleroColor(source["outerColor"] as String, false) else GalleroColor("?sbColorOnPrimary", false),
        innerColor = if (source.containsKey("innerColor"))
            GalleroColor(source["innerColor"] as String, false) else GalleroColor("?sbColorOnPrimary", false)
    )

    constructor(json: JSONObject) : this(toMap(json))

    /**
     * All four keys are always written, so reading this output back never falls to a default.
     */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        return JSONObject().also { json ->
            json.put("enabledInAutoSnappingMode", this.enabledInAutoSnappingMode)
            json.put("accessibilityDescription", this.accessibilityDescription)
            json.put("outerColor", this.outerColor.toJson())
            json.put("innerColor", this.innerColor.toJson())
        }
    }

    /**
     * The colors are rebuilt from value alone, so the clone shares no color instance with this
     * one. Any other GalleroColor state takes that constructor's default.
     */
    fun clone() = copy(
        outerColor = GalleroColor(this.outerColor.value),
        innerColor = GalleroColor(this.innerColor.value)
    )
}
