/*
 * Holds the styling of three bottom-bar buttons and converts it between Kotlin objects, maps, JSON
 * and Android parcels. Map or JSON input is read key by key through the companion's From helpers,
 * and each one falls back to the same defaults the primary constructor uses. toJson writes the
 * same three keys back, so its output can be fed to the JSON constructor again. Parcel writes and
 * reads must follow the same order: first the two BarButtonConfiguration values as self-describing
 * parcelables, then the proceed-anyway button inline.
 */
package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.BackgroundStyle
import io.gallero.sdk.ui_v2.common.BarButtonConfiguration
import io.gallero.sdk.ui_v2.common.IconStyle
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.StyledText
import kotlinx.parcelize.parcelableCreator
import org.json.JSONObject

/**
 * The two BarButtonConfiguration defaults differ only in their title text and accessibility
 * description. Keep them identical to the fallbacks in retakeButtonFrom and
 * acceptWhenAcceptableButtonFrom, or a bar built from an empty map will differ from default().
 */
data class AcknowledgementBottomBar(
    var retakeButton: BarButtonConfiguration = BarButtonConfiguration(
        title = StyledText(
            text = "?acknowledgementRetakeButtonTitle",
            color = GalleroColor("?sbColorOnPrimary", false)
        ),
        accessibilityDescription = "?accessibilityDescriptionAcknowledgementRetakeButton",
        background = BackgroundStyle(
            strokeColor = GalleroColor("#00000000", false),
            fillColor = GalleroColor("#00000000", false),
            strokeWidth = 0.0,
        ),
        icon = IconStyle(
            color = GalleroColor("?sbColorOnPrimary", false)
        )
    ),
    var acceptWhenAcceptableButton: BarButtonConfiguration = BarButtonConfiguration(
        title = StyledText(
            text = "?acknowledgementAcceptButtonTitle",
            color = GalleroColor("?sbColorOnPrimary", false)
        ),
        accessibilityDescription = "?accessibilityDescriptionAcknowledgementAcceptButton",
        background = BackgroundStyle(
            strokeColor = GalleroColor("#00000000", false),
            fillColor = GalleroColor("#00000000", false),
            strokeWidth = 0.0,
        ),
        icon = IconStyle(
            color = GalleroColor("?sbColorOnPrimary", false)
        )
    ),
    var proceedAnywayButton: AcknowledgementProceedAnywayButton = AcknowledgementProceedAnywayButton()
) : Parcelable {

    /**
     * Missing keys fall back to defaults, so an empty map gives the same bar as default(). A key
     * that is present must hold a non-null Map; otherwise the !! or the cast throws.
     */
    constructor(source: Map<String, Any?>) : this(
        retakeButtonFrom(source),
        acceptWhenAcceptableButtonFrom(source),
        proceedAnywayButtonFrom(source),
    )

    /**
     * This relies on toMap turning each nested button object into a Map, because the From helpers
     * cast those values to Map.
     */
    constructor(json: JSONObject) : this(json.toMap())

    /**
     * Writes every key that the map constructor reads, and each button is serialized by its own
     * toJson with the same config.
     */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val json = JSONObject()
        json.put("retakeButton", retakeButton.toJson(config))
        json.put("acceptWhenAcceptableButton", acceptWhenAcceptableButton.toJson(config))
        json.put("proceedAnywayButton", proceedAnywayButton.toJson(config))
        return json
    }

    /**
     * The data-class copy() would share the button objects. This builds new members through each
     * one's clone() instead.
     */
    fun clone(): AcknowledgementBottomBar =
        AcknowledgementBottomBar(
            retakeButton = retakeButton.clone(),
            acceptWhenAcceptableButton = acceptWhenAcceptableButton.clone(),
            proceedAnywayButton = proceedAnywayButton.clone()
        )

    override fun describeContents(): Int = 0

    /**
     * The proceed-anyway button is written inline, without the class header that writeParcelable
     * adds. createFromParcel must therefore read it third, through its creator, so any change of
     * order here needs the same change there.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(retakeButton, flags)
        dest.writeParcelable(acceptWhenAcceptableButton, flags)
        proceedAnywayButton.writeToParcel(dest, flags)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AcknowledgementBottomBar> {
            // The class loader lets readParcelable find the button classes named in each header.
            // The !! turns a null entry into an exception instead of a null button.
            override fun createFromParcel(parcel: Parcel) = AcknowledgementBottomBar(
                parcel.readParcelable(AcknowledgementBottomBar::class.java.classLoader)!!,
                parcel.readParcelable(AcknowledgementBottomBar::class.java.classLoader)!!,
                parcelableCreator<AcknowledgementProceedAnywayButton>().createFromParcel(parcel)
            )

            override fun newArray(size: Int): Array<out AcknowledgementBottomBar?> = arrayOfNulls(size)
        }

        /**
         * For example, a map without a retakeButton key returns the same configuration as the
         * primary constructor's default for that parameter.
         */
        private fun retakeButtonFrom(source: Map<String, Any?>): BarButtonConfiguration = when {
            source.containsKey("retakeButton") -> BarButtonConfiguration(
                source["retakeButton"]!! as Map<String, Any?>
            )
            else -> BarButtonConfiguration(
                title = StyledText(
                    text = "?acknowledgementRetakeButtonTitle",
                    color = GalleroColor("?sbColorOnPrimary", false)
                ),
                accessibilityDescription = "?accessibilityDescriptionAcknowledgementRetakeButton",
                background = BackgroundStyle(
                    strokeColor = GalleroColor("#00000000", false),
                    fillColor = GalleroColor("#00000000", false),
                    strokeWidth = 0.0,
                ),
                icon = IconStyle(
                    color = GalleroColor("?sbColorOnPrimary", false)
                )
            )
        }

        private fun acceptWhenAcceptableButtonFrom(source: Map<String, Any?>): BarButtonConfiguration = when {
            source.containsKey("acceptWhenAcceptableButton") -> BarButtonConfiguration(
                source["acceptWhenAcceptableButton"]!! as Map<String, Any?>
            )
            else -> BarButtonConfiguration(
                title = StyledText(
                    text = "?acknowledgementAcceptButtonTitle",
                    color = GalleroColor("?sbColorOnPrimary", false)
                ),
                accessibilityDescription = "?accessibilityDescriptionAcknowledgementAcceptButton",
                background = BackgroundStyle(
                    strokeColor = GalleroColor("#00000000", false),
                    fillColor = GalleroColor("#00000000", false),
                    strokeWidth = 0.0,
                ),
                icon = IconStyle(
                    color = GalleroColor("?sbColorOnPrimary", false)
                )
            )
        }

        /**
         * Unlike the other two helpers, the fallback here is the no-argument default of
         * AcknowledgementProceedAnywayButton itself.
         */
        private fun proceedAnywayButtonFrom(source: Map<String, Any?>): AcknowledgementProceedAnywayButton = when {
            source.containsKey("proceedAnywayButton") -> AcknowledgementProceedAnywayButton(
                source["proceedAnywayButton"]!! as Map<String, Any?>
            )
            else -> AcknowledgementProceedAnywayButton()
        }

        @JvmStatic
        fun default() = AcknowledgementBottomBar()
    }
}
