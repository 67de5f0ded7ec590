/*
 * Holds one MRZ scan: a success flag, the raw MRZ string and the parsed GenericDocument, which may
 * be null. It can be built from a map or JSONObject, written back with toJson, or sent through a
 * Parcel. Because it owns the document, close releases the document, and clone copies both the
 * result and its document.
 */
package io.gallero.sdk.mrz

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.genericdocument.GenericDocument
import org.json.JSONObject

/**
 * Scanned MRZ result.
 */
data class MrzScannerResult(
    val success: Boolean = false,

    /**
     * The raw MRZ string that was scanned.
     */
    val rawMRZ: String,

    /**
     * Parse result of [rawMRZ].
     */
    val document: GenericDocument?
) : AutoCloseable, Parcelable {
    /**
     * Not a primary-constructor property, so equals, hashCode, copy and toString ignore it, and it
     * is never written to JSON or a Parcel.
     */
    private var _closed: Boolean = false

    /**
     * A missing "success" key means false. A missing "rawMRZ" or "document" key makes getValue
     * throw. A "document" value of null or JSONObject.NULL gives a null document; any other value
     * must be a Map.
     */
    constructor(src: Map<String, Any?>) : this(
        success = if (src.contains("success")) src["success"] as Boolean else false,
        rawMRZ = src.getValue("rawMRZ") as String,
        document = src.getValue("document").let { it?.takeUnless { it == JSONObject.NULL }?.let { GenericDocument(it as Map<String, Any?>) } }
    )

    constructor(src: JSONObject) : this(src.toMap())

    override fun close() {
        // Makes close safe to call more than once; the document is closed only on the first call.
        if (_closed) return
        document?.close()
        _closed = true
    }

    /**
     * Creates deep clone of [MrzScannerResult] object.
     */
    fun clone(): MrzScannerResult {
        // The new result has its own document copy and starts unclosed, so it can be closed apart
        // from this one.
        val document = this.document?.clone()
        return MrzScannerResult(success, rawMRZ, document)
    }

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val dst = JSONObject()
        dst.put("success", success)
        dst.put("rawMRZ", rawMRZ)
        // A missing document is written as JSONObject.NULL, which the map constructor reads back
        // as null, so round trips keep the null.
        dst.put("document", document?.toJson(config) ?: JSONObject.NULL)
        return dst
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Fields are written in the order success, rawMRZ, document, and CREATOR must read them
        // back in that same order.
        dest.writeInt(if (success) 1 else 0)
        dest.writeString(rawMRZ)
        dest.writeParcelable(document, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MrzScannerResult> = object : Parcelable.Creator<MrzScannerResult> {
            override fun createFromParcel(parcel: Parcel): MrzScannerResult {
                return MrzScannerResult(
                    success = parcel.readInt() != 0,
                    rawMRZ = parcel.readString()!!,
                    document = parcel.readParcelable(MrzScannerResult::class.java.classLoader)
                )
            }

            override fun newArray(size: Int): Array<MrzScannerResult?> {
                return arrayOfNulls(size)
            }
        }
    }
}
