/*
 * Holds the look of the cropping screen's bottom-bar buttons (detect, rotate and reset) and
 * converts it between defaults, a string-keyed map or JSONObject, and JSON output. Each button
 * falls back to its own default factory when its key is absent, so a partial map still gives a
 * complete bar. The JSONObject constructor turns the object into a map and passes it to the map
 * constructor. toJson writes the same three keys back, so its output can be read in again, and
 * Parcelize lets the bar pass between Android components.
 */
package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.BackgroundStyle
import io.gallero.sdk.ui_v2.common.BarButtonConfiguration
import io.gallero.sdk.ui_v2.common.IconStyle
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.StyledText
import kotlin.jvm.JvmStatic
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * All three properties are var, so a shared instance can be changed in place; clone gives a copy
 * that holds its own button objects.
 */
@Parcelize
data class CroppingBottomBar (
    var detectButton: BarButtonConfiguration = defaultDetectButton(),
    var rotateButton: BarButtonConfiguration = defaultRotateButton(),
    var resetButton: BarButtonConfiguration = defaultResetButton(),
) : Parcelable {

    companion object {
        /**
         * The three default factories differ only in their title and accessibility strings, and
         * every call builds new objects, so no two bars share a default button.
         */
        private fun defaultDetectButton() = BarButtonConfiguration (
            title = StyledText (
                text = "?croppingDetectButtonTitle",
                color = GalleroColor ("?sbColorOnPrimary", false)
            ),
            accessibilityDescription = "?accessibilityDescriptionCroppingDetectButton",
            background = BackgroundStyle (
                GalleroColor ("#00000000", false),
                GalleroColor ("#00000000", false),
                0.0
            ),
            icon = IconStyle (
                color = GalleroColor ("?sbColorOnPrimary", false)
            )
        )

        private fun defaultRotateButton() = BarButtonConfiguration (
            title = StyledText (
                text = "?croppingRotateButtonTitle",
                color = GalleroColor ("?sbColorOnPrimary", false)
            ),
            accessibilityDescription = "?accessibilityDescriptionCroppingRotateButton",
            background = BackgroundStyle (
                GalleroColor ("#00000000", false),
                GalleroColor ("#00000000", false),
                0.0
            ),
            icon = IconStyle (
                color = GalleroColor ("?sbColorOnPrimary", false)
            )
        )

        private fun defaultResetButton() = BarButtonConfiguration (
            title = StyledText (
                text = "?croppingResetButtonTitle",
                color = GalleroColor ("?sbColorOnPrimary", false)
            ),
            accessibilityDescription = "?accessibilityDescriptionCroppingResetButton",
            background = BackgroundStyle (
                GalleroColor ("#00000000", false),
                GalleroColor ("#00000000", false),
                0.0
            ),
            icon = IconStyle (
                color = GalleroColor ("?sbColorOnPrimary", false)
            )
        )

        /**
         * Gives Java callers a static factory that returns the same result as the no-argument
         * constructor.
         */
        @JvmStatic
        fun default_() = CroppingBottomBar()
    }

    /**
     * Keys are tested with containsKey, so a key that is present is always read and never
     * defaulted, and its value must cast to a map. For example, a map holding only "rotateButton"
     * gives a custom rotate button and default detect and reset buttons.
     */
    constructor(source: Map<String, Any?>) : this(
        detectButton = if (source.containsKey("detectButton")) {
            BarButtonConfiguration (source["detectButton"] as Map<String, Any?>)
        } else {
            defaultDetectButton()
        },
        rotateButton = if (source.containsKey("rotateButton")) {
            BarButtonConfiguration (source["rotateButton"] as Map<String, Any?>)
        } else {
            defaultRotateButton()
        },
        resetButton = if (source.containsKey("resetButton")) {
            BarButtonConfiguration (source["resetButton"] as Map<String, Any?>)
        } else {
            defaultResetButton()
        },
    )

    constructor(json: JSONObject) : this (json.toMap())

    /**
     * config is passed unchanged to each button's toJson, and all three keys are always written.
     */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {

        val jsonObject = JSONObject()
        jsonObject.put("detectButton", detectButton.toJson(config))
        jsonObject.put("rotateButton", rotateButton.toJson(config))
        jsonObject.put("resetButton", resetButton.toJson(config))

        return jsonObject
    }

    /**
     * Builds a new bar from each button's clone rather than reusing the same button instances.
     */
    fun clone() = CroppingBottomBar(
        detectButton = detectButton.clone(),
        rotateButton = rotateButton.clone(),
        resetButton = resetButton.clone(),
    )
}
