/*
 * Holds the raw MRZ text and an optional parsed GenericDocument, and converts them to and from a
 * map or JSONObject, a Parcel and a copy. JSON is first turned into a map by toMap, and toJson
 * writes the same two keys back, using JSONObject.NULL when there is no document. Parcel writing
 * and reading must use the same order: the string first, then the document. The close method
 * passes on to the document once.
 */
package io.gallero.sdk.ui_v2.mrz.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.genericdocument.GenericDocument
import org.json.JSONObject

/** Represents the result of a Camera MRZ Scanner. */
public data class MrzScannerUiResult(
        val rawMRZ: String,
        /** A detected MRZ document. Contains all document fields parsed from the MRZ text. */
        val mrzDocument: GenericDocument?
) : AutoCloseable, Parcelable {
    /**
     * Both keys must be present, because getValue throws for a missing key. The casts throw if
     * rawMRZ is not a String or mrzDocument is not a map. Either Kotlin null or JSONObject.NULL
     * gives a null document.
     */
    @Suppress("UNCHECKED_CAST", "RemoveExplicitTypeArguments")
    public constructor(source: Map<String, Any?>) :
            this(
                    rawMRZ = source.getValue("rawMRZ") as String,
                    mrzDocument =
                            (source.getValue("mrzDocument") as Any?).let { _v ->
                                if (_v == null || _v == JSONObject.NULL) null
                                else GenericDocument(_v as Map<String, Any?>)
                            }
            )

    public constructor(json: JSONObject) : this(json.toMap())

    /**
     * Set by close so that a second close call does not close the document again.
     */
    private var _closed = false

    override fun describeContents(): Int = 0

    public fun toJson(
            config: ToJsonConfiguration = ToJsonConfiguration.default()
    ): JSONObject {
        val _json = JSONObject()
        _json.put("rawMRZ", this.rawMRZ)
        _json.put("mrzDocument", this.mrzDocument?.toJson(config) ?: JSONObject.NULL)
        return _json
    }

    public fun clone(): MrzScannerUiResult {
        return MrzScannerUiResult(
                rawMRZ = this.rawMRZ,
                mrzDocument = this.mrzDocument?.clone()
        )
    }

    public override fun close() {
        if (_closed) return

        this.mrzDocument?.close()

        _closed = true
    }

    /** @suppress */
    public override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.rawMRZ)
        // writeParcelable accepts null, and readParcelable in CREATOR then returns null, so a
        // missing document survives the round trip.
        dest.writeParcelable(this.mrzDocument, flags)
    }


    public companion object {
        @JvmField

        public val CREATOR: Parcelable.Creator<MrzScannerUiResult> =
                object : Parcelable.Creator<MrzScannerUiResult> {
                    @Suppress("RemoveExplicitTypeArguments")
                    override fun createFromParcel(parcel: Parcel): MrzScannerUiResult {
                        return MrzScannerUiResult(
                                rawMRZ = parcel.readString()!!,
                                mrzDocument = parcel.readParcelable<GenericDocument>(MrzScannerUiResult::class.java.classLoader)
                        )
                    }

                    override fun newArray(size: Int): Array<MrzScannerUiResult?> =
                            arrayOfNulls(size)
                }
    }
}
