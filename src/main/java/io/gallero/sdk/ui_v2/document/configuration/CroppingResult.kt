/*
 * Holds the outcome of cropping a document page and converts it to and from a map, a JSONObject
 * and an Android Parcel. The map constructor needs both UUID keys and reads a missing or JSON-null
 * errorMessage as null. toJson writes a null message as JSONObject.NULL, so a JSON round trip
 * keeps it null.
 */
package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

/** Result of cropping a document page. */
data class CroppingResult(
    /** The UUID of the document that was being edited. */
    @Keep
    val documentUuid: String,
    /** The UUID of the page that was being edited. */
    @Keep
    val pageUuid: String,
    /** Optional error message. */
    @Keep
    val errorMessage: String? = null
): Parcelable {

    /**
     * getValue throws if a UUID key is absent, and the cast fails if its value is not a String.
     */
    constructor(source: Map<String, Any?>) : this(
        documentUuid = source.getValue("documentUuid") as String,
        pageUuid = source.getValue("pageUuid") as String,
        errorMessage = source["errorMessage"]?.takeIf { it != JSONObject.NULL } as String?
    )

    constructor(json: JSONObject) : this (
        source = json.toMap()
    )

    fun clone() = copy(
        documentUuid = documentUuid,
        pageUuid = pageUuid,
        errorMessage = errorMessage?.let { it }
    )

    fun toJson(
        config: ToJsonConfiguration = ToJsonConfiguration.default()
    ) = JSONObject().apply {
        put("documentUuid", documentUuid)
        put("pageUuid", pageUuid)
        put("errorMessage", errorMessage ?: JSONObject.NULL)
    }


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The write order must match the read order in createFromParcel.
        parcel.writeString(documentUuid)
        parcel.writeString(pageUuid)
        parcel.writeString(errorMessage)
    }

    class Creator : Parcelable.Creator<CroppingResult> {
        /**
         * The !! throws if a UUID was written as null.
         */
        override fun createFromParcel(parcel: Parcel) = CroppingResult(
                documentUuid = parcel.readString()!!,
                pageUuid = parcel.readString()!!,
                errorMessage = parcel.readString()
        )

        override fun newArray(size: Int): Array<CroppingResult?> {
            return arrayOfNulls(size)
        }
    }

    @Keep
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CroppingResult> = Creator()
    }
}
