/*
 * An intro image variant that holds one uri. It is built from a map, or from a JSONObject by way
 * of toMap and the map constructor. It is parcelled with only uri and written to JSON as a _type
 * tag plus uri.
 */
package io.gallero.sdk.ui_v2.creditcard.configuration

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

@Parcelize
data class CreditCardIntroCustomImage(
    var uri: String
) : CreditCardScannerIntroImage(), Parcelable {

    @IgnoredOnParcel
    override val _type: String = "CreditCardIntroCustomImage"

    /**
     * Throws if "uri" is missing (getValue) or is not a String, and null counts as not a String.
     */
    constructor(source: Map<String, Any?>) : this(
        uri = source.getValue("uri") as String
    )

    constructor(json: JSONObject) : this(json.toMap())

    override fun toJson(config: ToJsonConfiguration): JSONObject {
        val json = JSONObject()
        // This literal repeats _type; keep the two equal. The output is the same whatever config
        // is passed.
        json.put("_type", "CreditCardIntroCustomImage")
        json.put("uri", uri)
        return json
    }

    public override fun clone(): CreditCardIntroCustomImage {
        return CreditCardIntroCustomImage(
            uri = uri
        )
    }
}
