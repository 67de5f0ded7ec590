/*
 * Holds one text-pattern scan result (the raw text, its word and symbol boxes and a confidence)
 * and converts it to and from a Parcel, a string-keyed map, a JSONObject and JSON output. The
 * parcel path is symmetric: writeToParcel writes the string, a count and then the word boxes, a
 * count and then the symbol boxes, and finally the double, and the Creator reads them back in that
 * order. clone copies each box through its own clone.
 */
package io.gallero.sdk.ui_v2.textpattern.configuration

import android.os.Parcel
import android.os.Parcelable

import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.textpattern.SymbolBox
import io.gallero.sdk.textpattern.WordBox

import org.json.JSONArray
import org.json.JSONObject

data class TextPatternScannerUiResult(
    val rawText: String,
    val wordBoxes: List<WordBox>,
    val symbolBoxes: List<SymbolBox>,
    val confidence: Double = 0.0,
) : Parcelable {

    class Creator : Parcelable.Creator<TextPatternScannerUiResult> {
        // Null entries read from the parcel are kept as they are, without per-element checks.
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(parcel: Parcel): TextPatternScannerUiResult = parcel.run {
            // The reads must follow writeToParcel's order exactly; each list is rebuilt by reading
            // its count first and then that many parcelables, so two boxes are read for a stored
            // count of 2.
            TextPatternScannerUiResult(
                rawText = readString()!!,
                wordBoxes = List(readInt()) { readParcelable<WordBox>(TextPatternScannerUiResult::class.java.classLoader) } as List<WordBox>,
                symbolBoxes = List(readInt()) { readParcelable<SymbolBox>(TextPatternScannerUiResult::class.java.classLoader) } as List<SymbolBox>,
                confidence = readDouble(),
            )
        }

        override fun newArray(size: Int): Array<TextPatternScannerUiResult?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        @Suppress("unused")
        val CREATOR: Parcelable.Creator<TextPatternScannerUiResult> = Creator()
    }

    /**
     * rawText, wordBoxes and symbolBoxes are required, and getValue throws if a key is missing;
     * confidence is optional, defaults to 0.0 and accepts any Number, so an Int 1 becomes 1.0.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this(
        rawText = source.getValue("rawText") as String,
        wordBoxes = (source.getValue("wordBoxes") as List<Any?>).map { WordBox(it as Map<String, Any?>) }.toList(),
        symbolBoxes = (source.getValue("symbolBoxes") as List<Any?>).map { SymbolBox(it as Map<String, Any?>) }.toList(),
        confidence = if (source.containsKey("confidence")) (source["confidence"] as Number).toDouble() else 0.0
    )

    /**
     * Converts the JSON with toMap and then applies the map constructor's rules.
     */
    constructor(json: JSONObject) : this(source = toMap(json))

    @Suppress("SENSELESS_COMPARISON")
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("rawText", rawText)
        put("wordBoxes", JSONArray().apply {
            wordBoxes.forEach { put(it.toJson(config)) }
        })
        put("symbolBoxes", JSONArray().apply {
            symbolBoxes.forEach { put(it.toJson(config)) }
        })
        put("confidence", confidence)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(rawText)
        // The size is written before the items so that createFromParcel knows how many to read.
        dest.writeInt(wordBoxes.size)
        for (parcelable in wordBoxes) {
            dest.writeParcelable(parcelable, flags)
        }
        dest.writeInt(symbolBoxes.size)
        for (parcelable in symbolBoxes) {
            dest.writeParcelable(parcelable, flags)
        }
        dest.writeDouble(confidence)
    }

    /**
     * The boxes are copied through their clone methods, while the string and the double are reused
     * as they are.
     */
    fun clone() = TextPatternScannerUiResult(
        rawText = rawText,
        wordBoxes = wordBoxes.map { it.clone() },
        symbolBoxes = symbolBoxes.map { it.clone() },
        confidence = confidence,
    )
}
