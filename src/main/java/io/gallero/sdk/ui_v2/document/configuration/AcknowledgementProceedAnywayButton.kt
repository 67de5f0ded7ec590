/*
 * Holds the settings for a proceed-anyway button: a visibility flag and three
 * BarButtonConfiguration variants named documentNotFound, unacceptableQuality and
 * uncertainQuality. Input arrives as a JSONObject, which is flattened to a map and passed to the
 * map constructor. That constructor builds each variant from its own sub-map when the key exists
 * and otherwise falls back to defaults. toJson writes the same four keys back, handing its
 * ToJsonConfiguration to each nested button, and @Parcelize supplies the Parcelable
 * implementation.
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
import kotlinx.parcelize.Parcelize
import org.json.JSONException
import org.json.JSONObject

/**
 * The defaults here are repeated in the map constructor's else branches, so a change to one set
 * must be made to the other, or a default-built instance and one built from an empty map will no
 * longer match.
 */
@Parcelize
data class AcknowledgementProceedAnywayButton(
    var visible: Boolean = true,

    var documentNotFound: BarButtonConfiguration = BarButtonConfiguration(
        true,
        StyledText(text = "?proceedAnywayButtonDocumentNotFound"),
        "?accessibilityDescriptionProceedAnywayButtonDocumentNotFound",
        BackgroundStyle(
            GalleroColor("#00000000", false),
            GalleroColor("#00000000", false),
            0.0
        ),
        IconStyle(color = GalleroColor("?sbColorOnPrimary", false))
    ),

    var unacceptableQuality: BarButtonConfiguration = BarButtonConfiguration(
        false,
        StyledText(text = "?proceedAnywayButtonUnacceptableQuality", color = GalleroColor("?sbColorOnPrimary", false)),
        "?accessibilityDescriptionProceedAnywayButtonUnacceptableQuality",
        BackgroundStyle(
            GalleroColor("#00000000", false),
            GalleroColor("#00000000", false),
            0.0
        ),
        IconStyle(color = GalleroColor("?sbColorOnPrimary", false))
    ),

    var uncertainQuality: BarButtonConfiguration = BarButtonConfiguration(
        true,
        StyledText(text = "?proceedAnywayButtonUncertainQuality", color = GalleroColor("?sbColorOnPrimary", false)),
        "?accessibilityDescriptionProceedAnywayButtonUncertainQuality",
        BackgroundStyle(
            GalleroColor("#00000000", false),
            GalleroColor("#00000000", false),
            0.0
        ),
        IconStyle(color = GalleroColor("?sbColorOnPrimary", false))
    )
) : Parcelable {
    // Each field is chosen by whether its key is present, not by its value: for {"visible": false}
    // the result has visible false and all three default buttons, while a present key holding null
    // or a non-Boolean fails the cast and throws.
    constructor(source: Map<String, Any?>) : this(
        visible = if (source.containsKey("visible")) source["visible"] as Boolean else true,
        documentNotFound = if (source.containsKey("documentNotFound")) {
            // A present sub-value that is not a map throws a ClassCastException here.
            @Suppress("UNCHECKED_CAST")
            BarButtonConfiguration(source["documentNotFound"] as Map<String, Any?>)
        } else {
            BarButtonConfiguration(
                true,
                StyledText(text = "?proceedAnywayButtonDocumentNotFound"),
                "?accessibilityDescriptionProceedAnywayButtonDocumentNotFound",
                BackgroundStyle(
                    GalleroColor("#00000000", false),
                    GalleroColor("#00000000", false),
                    0.0
                ),
                IconStyle(color = GalleroColor("?sbColorOnPrimary", false))
            )
        },
        unacceptableQuality = if (source.containsKey("unacceptableQuality")) {
            @Suppress("UNCHECKED_CAST")
            BarButtonConfiguration(source["unacceptableQuality"] as Map<String, Any?>)
        } else {
            // Unlike the other two defaults, this one passes false as its first argument.
            BarButtonConfiguration(
                false,
                StyledText(text = "?proceedAnywayButtonUnacceptableQuality", color = GalleroColor("?sbColorOnPrimary", false)),
                "?accessibilityDescriptionProceedAnywayButtonUnacceptableQuality",
                BackgroundStyle(
                    GalleroColor("#00000000", false),
                    GalleroColor("#00000000", false),
                    0.0
                ),
                IconStyle(color = GalleroColor("?sbColorOnPrimary", false))
            )
        },
        uncertainQuality = if (source.containsKey("uncertainQuality")) {
            // Same key test as the other buttons: a present key must hold a map, and an absent key
            // yields the default below.
            @Suppress("UNCHECKED_CAST")
            BarButtonConfiguration(source["uncertainQuality"] as Map<String, Any?>)
        } else {
            BarButtonConfiguration(
                true,
                StyledText(text = "?proceedAnywayButtonUncertainQuality", color = GalleroColor("?sbColorOnPrimary", false)),
                "?accessibilityDescriptionProceedAnywayButtonUncertainQuality",
                BackgroundStyle(
                    GalleroColor("#00000000", false),
                    GalleroColor("#00000000", false),
                    0.0
                ),
                IconStyle(color = GalleroColor("?sbColorOnPrimary", false))
            )
        }
    )

    // Converts the whole object with toMap() and then relies on the map constructor, so nested
    // button objects must come out of that conversion as maps for the casts to succeed.
    @Throws(JSONException::class)
    constructor(json: JSONObject) : this(json.toMap())

    // All four keys are always written, including those still at their defaults, so the output
    // never depends on which keys the input had.
    @Throws(JSONException::class)
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("visible", visible)
        // The caller's config is passed down unchanged to each nested button's toJson.
        put("documentNotFound", documentNotFound.toJson(config))
        put("unacceptableQuality", unacceptableQuality.toJson(config))
        put("uncertainQuality", uncertainQuality.toJson(config))
    }

    // copy() alone would reuse the nested BarButtonConfiguration instances, so each is replaced by
    // its own clone() result and the two objects do not share them.
    fun clone(): AcknowledgementProceedAnywayButton = copy(
        visible = visible,
        documentNotFound = documentNotFound.clone(),
        unacceptableQuality = unacceptableQuality.clone(),
        uncertainQuality = uncertainQuality.clone()
    )

    companion object {
        // @JvmStatic lets Java callers write AcknowledgementProceedAnywayButton.default_()
        // directly, and the result is the same as the no-argument constructor.
        @JvmStatic
        fun default_(): AcknowledgementProceedAnywayButton = AcknowledgementProceedAnywayButton()
    }
}
