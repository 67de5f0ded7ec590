/*
 * An intro image variant with no fields, so any two instances are interchangeable. The map and
 * JSON constructors ignore what they are given. toJson writes only the _type tag, and clone and
 * default each just build a new instance.
 */
package io.gallero.sdk.ui_v2.creditcard.configuration

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

@Parcelize
class CreditCardIntroOneSideImage() : CreditCardScannerIntroImage(), Parcelable {

    /**
     * Left out of the Parcel, because the initializer sets the same constant again on every
     * instance that is unparcelled.
     */
    @IgnoredOnParcel
    override val _type: String = "CreditCardIntroOneSideImage"

    constructor(source: Map<String, Any?>) : this()

    constructor(json: JSONObject) : this(json.toMap())

    override fun toJson(config: ToJsonConfiguration): JSONObject {
        val json = JSONObject()
        json.put("_type", "CreditCardIntroOneSideImage")
        return json
    }

    public override fun clone(): CreditCardIntroOneSideImage {
        return CreditCardIntroOneSideImage()
    }

    companion object {

        @JvmStatic
        fun default() = CreditCardIntroOneSideImage()
    }
}
