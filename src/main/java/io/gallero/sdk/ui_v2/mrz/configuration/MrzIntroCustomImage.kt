/*
 * Intro image variant that holds a caller-given uri string. It is built from a map or JSON and
 * written back in the same shape.
 */
package io.gallero.sdk.ui_v2.mrz.configuration

import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

@Parcelize
data class MrzIntroCustomImage(
    var uri: String
) : MrzScannerIntroImage() {

    @IgnoredOnParcel
    override val _type: String = "MrzIntroCustomImage"

    /**
     * getValue throws when "uri" is absent, and the cast throws when it is null or not a String.
     */
    constructor(source: Map<String, Any?>): this(
        source.getValue("uri") as String
    )

    constructor(json: JSONObject): this(json.toMap())

    override fun clone(): MrzIntroCustomImage = MrzIntroCustomImage(
        this.uri
    )

    /**
     * config is unused, and only the keys the map constructor reads are written.
     */
    override fun toJson(config: ToJsonConfiguration) = JSONObject().apply {
        put("_type", "MrzIntroCustomImage")
        put("uri", uri)
    }
}
