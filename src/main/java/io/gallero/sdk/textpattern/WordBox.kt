/*
 * Word and symbol boxes from text pattern scanning, built from parsed maps or JSON and written
 * back to JSON. Each box's rectangle is a nested object with left, top, right and bottom.
 */
package io.gallero.sdk.textpattern

import android.graphics.Rect
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/** A word read, with its box in the image and the confidence (0 to 100) of its reading. */
@Parcelize
data class WordBox(val text: String, val boundingRect: Rect, val recognitionConfidence: Double = 0.0) : Parcelable {
    /**
     * A missing confidence gives 0.0, and an integer is widened, e.g. 87 becomes 87.0. Text and
     * boundingRect must be present, or a cast throws.
     */
    constructor(source: Map<String, Any?>) : this(source["text"] as String, rect(source["boundingRect"]), (source["recognitionConfidence"] as Number? ?: 0).toDouble())

    constructor(json: JSONObject) : this(json.toMap())

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject =
        JSONObject().put("text", text).put("boundingRect", boundingRect.toJson()).put("recognitionConfidence", recognitionConfidence)

    /**
     * Copies the Rect too, since Rect is mutable and copy() alone would share it.
     */
    fun clone(): WordBox = copy(boundingRect = Rect(boundingRect))
}

/** A character read, with its box in the image and the confidence (0 to 100) of its reading. */
@Parcelize
data class SymbolBox(val symbol: String, val boundingRect: Rect, val recognitionConfidence: Double = 0.0) : Parcelable {
    constructor(source: Map<String, Any?>) : this(source["symbol"] as String, rect(source["boundingRect"]), (source["recognitionConfidence"] as Number? ?: 0).toDouble())

    constructor(json: JSONObject) : this(json.toMap())

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject =
        JSONObject().put("symbol", symbol).put("boundingRect", boundingRect.toJson()).put("recognitionConfidence", recognitionConfidence)

    /**
     * Same deep copy of the mutable Rect as WordBox.clone.
     */
    fun clone(): SymbolBox = copy(boundingRect = Rect(boundingRect))
}

private fun Rect.toJson() = JSONObject().put("left", left).put("top", top).put("right", right).put("bottom", bottom)

@Suppress("UNCHECKED_CAST")
private fun rect(source: Any?) = (source as Map<String, Any?>).let {
    // Each coordinate may be any Number and is truncated to Int, e.g. 12.7 gives 12; a missing key
    // throws.
    Rect((it["left"] as Number).toInt(), (it["top"] as Number).toInt(), (it["right"] as Number).toInt(), (it["bottom"] as Number).toInt())
}
