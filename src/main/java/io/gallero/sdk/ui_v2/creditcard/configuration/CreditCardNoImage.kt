/*
 * An intro image variant carrying no data. Both the map and JSON constructors ignore their
 * argument. toJson outputs only the _type tag, and clone and default each create a new, identical
 * instance.
 */
package io.gallero.sdk.ui_v2.creditcard.configuration

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

@Parcelize
class CreditCardNoImage() : CreditCardScannerIntroImage(), Parcelable {

    /**
     * Skipped when parcelling, because each unparcelled instance gets the same constant from this
     * initializer.
     */
    @IgnoredOnParcel
    override val _type: String = "CreditCardNoImage"

    constructor(source: Map<String, Any?>) : this()

    constructor(json: JSONObject) : this(json.toMap())

    override fun toJson(config: ToJsonConfiguration): JSONObject {
        val json = JSONObject()
        json.put("_type", "CreditCardNoImage")
        return json
    }

    public override fun clone(): CreditCardNoImage {
        return CreditCardNoImage()
    }

    companion object {

        @JvmStatic
        fun default() = CreditCardNoImage()
    }
}
