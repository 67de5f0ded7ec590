/*
 * Holds the default text validator's one setting and converts it from a map and to JSON, with
 * Parcel support generated.
 */
package io.gallero.sdk.textpattern

import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * Accepts any non-empty text made only of [allowedCharacters]; an empty set allows every
 * character.
 */
@Parcelize
data class DefaultContentValidator(var allowedCharacters: String = "") : ContentValidator() {
    /**
     * A missing key gives the empty string; a present key must hold a non-null String, or the cast
     * throws.
     */
    constructor(source: Map<String, Any?>) : this(
        if (source.containsKey("allowedCharacters")) source["allowedCharacters"] as String else ""
    )

    @IgnoredOnParcel
    override val _type: String = "DefaultContentValidator"

    override fun clone(): DefaultContentValidator = copy()

    override fun toJson(config: ToJsonConfiguration): JSONObject = JSONObject().apply {
        put("_type", _type)
        put("allowedCharacters", allowedCharacters)
    }
}
