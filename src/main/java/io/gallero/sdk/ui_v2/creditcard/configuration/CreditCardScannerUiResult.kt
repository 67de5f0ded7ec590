package io.gallero.sdk.ui_v2.creditcard.configuration

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.creditcard.CreditCardScanningStatus
import io.gallero.sdk.genericdocument.GenericDocument
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import org.json.JSONException
import org.json.JSONObject

/**
 * The result of the credit card scanning operation.
 *
 * This object represents the result of credit card scanning,
 * including the recognized status and credit card (if detected).
 * Call [close] to release the resources held by [creditCard].
 *
 * @property recognitionStatus The status of the credit card recognition.
 * @property creditCard The recognized credit card data, if available.
 */
@Parcelize
data class CreditCardScannerUiResult(
    val recognitionStatus: CreditCardScanningStatus,
    val creditCard: GenericDocument?
) : AutoCloseable, Parcelable {

    /**
     * Not written to a parcel and not part of equals or copy, so an instance read back from a
     * parcel or copied starts unclosed.
     */
    @IgnoredOnParcel
    private var _closed = false

    /**
     * Both keys must be present or getValue throws NoSuchElementException; a null or
     * JSONObject.NULL card value yields a null creditCard.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this(
        recognitionStatus = CreditCardScanningStatus.fromJson(source.getValue("recognitionStatus") as String),
        creditCard = source.getValue("creditCard")
            ?.takeIf { it != JSONObject.NULL }
            ?.let { GenericDocument(it as Map<String, Any?>) }
    )

    @Throws(JSONException::class)
    constructor(json: JSONObject) : this(json.toMap())

    /**
     * Closes the recognized credit card, if any. Subsequent calls have no effect.
     */
    override fun close() {
        // Makes close idempotent, so the card is closed at most once.
        if (_closed) return
        creditCard?.close()
        _closed = true
    }

    /**
     * Serializes this entity to a [JSONObject] with optional ToJsonConfiguration customization.
     *
     * @param config ToJsonConfiguration class for customizing entity rendering.
     * @return The resulting [JSONObject]
     */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val obj = JSONObject()
        obj.put("recognitionStatus", recognitionStatus.toJson())
        // A missing card is written as JSONObject.NULL rather than omitted, since the map
        // constructor requires the key.
        obj.put("creditCard", if (creditCard != null) creditCard.toJson(config) else JSONObject.NULL)
        return obj
    }

    /**
     * Returns a deep copy of this object.
     */
    fun clone(): CreditCardScannerUiResult = CreditCardScannerUiResult(
        recognitionStatus = recognitionStatus,
        creditCard = creditCard?.clone()
    )
}
