/*
 * A fieldless intro image variant whose map and JSON constructors discard their input. Serialising
 * it yields just its _type tag. clone and default both return a fresh, equivalent instance.
 */
package io.gallero.sdk.ui_v2.creditcard.configuration

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

@Parcelize
class CreditCardIntroTwoSidesImage() : CreditCardScannerIntroImage(), Parcelable {

    /**
     * Not parcelled, since the property initializer restores this constant whenever the object is
     * recreated.
     */
    @IgnoredOnParcel
    override val _type: String = "CreditCardIntroTwoSidesImage"

    constructor(source: Map<String, Any?>) : this()

    constructor(json: JSONObject) : this(json.toMap())

    /**
     * Config has no effect here. This tag must match _type above.
     */
    override fun toJson(config: ToJsonConfiguration): JSONObject {
        val json = JSONObject()
        json.put("_type", "CreditCardIntroTwoSidesImage")
        return json
    }

    public override fun clone(): CreditCardIntroTwoSidesImage {
        return CreditCardIntroTwoSidesImage()
    }

    companion object {

        @JvmStatic
        fun default() = CreditCardIntroTwoSidesImage()
    }
}
