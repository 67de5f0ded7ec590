/*
 * Holds the zoom factor chosen in the scanner UI and the list of scanned items, and moves them
 * between a map or JSONObject, JSON output, a Parcel and deep copies. The map constructor falls
 * back to 1.0 and an empty list for missing keys, and toJson writes those same two keys back. The
 * Parcel layout is the double, then the item count, then each item in turn, and CREATOR reads in
 * that same order. close closes every item once, guarded by a flag.
 */
package io.gallero.sdk.ui_v2.barcode.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONArray
import kotlinx.parcelize.parcelableCreator
import org.json.JSONObject

/**
 * BarcodeScannerUiResult can be subsequently freed if no longer needed by invoking `close()`;
 */
data class BarcodeScannerUiResult(
    val selectedZoomFactor: Double = 1.0,
    val items: List<BarcodeScannerUiItem> = listOf(),
) : AutoCloseable, Parcelable {

    /**
     * A missing key takes its default, but a key present with a null or wrongly typed value throws
     * on the cast; each list element must itself be a map for BarcodeScannerUiItem's map
     * constructor.
     */
    constructor(src: Map<String, Any?>) : this(
        selectedZoomFactor = (if (src.containsKey("selectedZoomFactor")) (src["selectedZoomFactor"] as Number).toDouble() else 1.0),
        items = (if (src.containsKey("items")) (src["items"] as List<Any?>).map { BarcodeScannerUiItem(it as Map<String, Any?>) }.toList() else listOf()),
    )

    constructor(json: JSONObject) : this(src = json.toMap())

    override fun describeContents(): Int = 0

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val json = JSONObject()
        json.put("selectedZoomFactor", selectedZoomFactor)
        json.put("items", JSONArray().apply {
            items.forEach {
                put(it.toJson(config))
            }
        })
        return json
    }

    /**
     * Each item is replaced by its own clone() rather than shared with the copy.
     */
    fun clone(): BarcodeScannerUiResult {
        return BarcodeScannerUiResult(
            selectedZoomFactor = selectedZoomFactor,
            items = items.map {
                it.clone()
            }
        )
    }


    /**
     * Declared outside the primary constructor, so it is not part of equals, hashCode or copy, and
     * it is not written to the Parcel.
     */
    private var _closed: Boolean = false

    /**
     * Closes all items; further calls have no effect.
     */
    override fun close() {
        if (_closed) {
            return
        }
        items.forEach {
            it.close()
        }
        // Set only after every item closed; if an item's close throws, the flag stays false and a
        // later close starts again from the first item.
        _closed = true
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeDouble(selectedZoomFactor)
        // The count goes before the items so that createFromParcel knows how many to read back.
        dest.writeInt(items.size)
        items.forEach {
            it.writeToParcel(dest, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BarcodeScannerUiResult> = object : Parcelable.Creator<BarcodeScannerUiResult> {
            override fun createFromParcel(parcel: Parcel): BarcodeScannerUiResult = with(parcel) {
                return BarcodeScannerUiResult(
                    selectedZoomFactor = readDouble(),
                    items = (0..<readInt()).map {
                        parcelableCreator<BarcodeScannerUiItem>().createFromParcel(this)
                    },
                )
            }

            override fun newArray(size: Int): Array<BarcodeScannerUiResult?> = arrayOfNulls(size)
        }

        @JvmStatic
        fun default(): BarcodeScannerUiResult {
            return BarcodeScannerUiResult()
        }
    }
}
