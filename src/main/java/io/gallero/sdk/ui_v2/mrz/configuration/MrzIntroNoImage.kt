/*
 * Dataless intro image variant. Every construction path, whether map, JSON, clone or default(),
 * produces an identical empty instance.
 */
package io.gallero.sdk.ui_v2.mrz.configuration

import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

@Parcelize
class MrzIntroNoImage() : MrzScannerIntroImage() {
    /**
     * This constant is rebuilt on each instance, so it is not parcelled.
     */
    @IgnoredOnParcel
    override val _type: String = "MrzIntroNoImage"
    constructor(source: Map<String, Any?>): this(
    )

    constructor(json: JSONObject): this(json.toMap())

    override fun clone(): MrzIntroNoImage = MrzIntroNoImage(
    )

    /**
     * config is unused, and the output carries just "_type".
     */
    override fun toJson(config: ToJsonConfiguration) = JSONObject().apply {
        put("_type", "MrzIntroNoImage")
    }

    companion object {
        @JvmStatic
        fun default() = MrzIntroNoImage()
    }

}
