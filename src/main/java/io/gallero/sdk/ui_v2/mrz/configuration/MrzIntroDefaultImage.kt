/*
 * Intro image variant with no data of its own, so its map and JSON constructors ignore their input
 * and clone yields a new empty instance.
 */
package io.gallero.sdk.ui_v2.mrz.configuration

import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

@Parcelize
class MrzIntroDefaultImage() : MrzScannerIntroImage() {
    /**
     * This constant is set again by the initializer on each instance, so it is left out of the
     * parcel.
     */
    @IgnoredOnParcel
    override val _type: String = "MrzIntroDefaultImage"
    constructor(source: Map<String, Any?>): this(
    )

    constructor(json: JSONObject): this(json.toMap())

    override fun clone(): MrzIntroDefaultImage = MrzIntroDefaultImage(
    )

    /**
     * Only the discriminator is written, which is all MrzScannerIntroImage.invoke needs to rebuild
     * this variant.
     */
    override fun toJson(config: ToJsonConfiguration) = JSONObject().apply {
        put("_type", "MrzIntroDefaultImage")
    }

    companion object {
        @JvmStatic
        fun default() = MrzIntroDefaultImage()
    }

}
