/*
 * Converts React Native bridge maps and arrays back into org.json objects, and turns an array of
 * maps into barcode format configurations. toJSON and toJSONArray call each other for nested maps
 * and arrays, so a whole bridge tree is copied depth first. Every number is read as a double, so
 * an integer 3 sent from JavaScript arrives as 3.0. Bridge nulls are stored as JSONObject.NULL.
 */
package io.gallero.sdk.reactnative.extensions

import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType
import io.gallero.sdk.barcode.BarcodeFormatConfigurationBase
import org.json.JSONArray
import org.json.JSONObject

fun ReadableMap.toJSON(): JSONObject {
    val jsonResult = JSONObject()
    val iterator = keySetIterator()

    while (iterator.hasNextKey()) {
        when (val key = iterator.nextKey()) {
            else -> {
                // Each bridge type maps to one put call, so every key in the source map is copied.
                when(getType(key)){
                    ReadableType.Boolean -> jsonResult.put(key, getBoolean(key))
                    // Bridge numbers carry no int or double distinction, so all are read as
                    // double.
                    ReadableType.Number -> jsonResult.put(key, getDouble(key))
                    ReadableType.String -> jsonResult.put(key, getString(key))
                    ReadableType.Map -> jsonResult.put(key, getMap(key)?.toJSON())
                    ReadableType.Array -> jsonResult.put(key, getArray(key)?.toJSONArray())
                    ReadableType.Null -> jsonResult.put(key, JSONObject.NULL)
                }
            }
        }
    }

    return jsonResult
}

fun ReadableArray.toJSONArray(): JSONArray {
    val jsonResult = JSONArray()

    for (i in 0 until size()) {
        when (getType(i)) {
            ReadableType.Boolean -> jsonResult.put(getBoolean(i))
            // Same double rule as in toJSON, so 7 becomes 7.0.
            ReadableType.Number -> jsonResult.put(getDouble(i))
            ReadableType.String -> jsonResult.put(getString(i))
            ReadableType.Map -> jsonResult.put(getMap(i)?.toJSON())
            ReadableType.Array -> jsonResult.put(getArray(i)?.toJSONArray())
            ReadableType.Null -> jsonResult.put(JSONObject.NULL)
        }
    }
    return jsonResult
}


/**
 * Extracts a list of BarcodeFormatConfigurationBase from a ReadableArray of maps,
 * skipping entries that are not maps.
 */
fun ReadableArray.extractBarcodeFormatConfigurations(): List<BarcodeFormatConfigurationBase> {
    val formatConfigs = mutableListOf<BarcodeFormatConfigurationBase>()
    for (i in 0 until this.size()) {
        // Strings, numbers and other non-map entries are skipped without error, so the result can
        // be shorter than the input.
        if (this.getType(i) != ReadableType.Map) continue
        // A map that reads as null is also skipped.
        val formatMap = this.getMap(i)?.toHashMap() ?: continue
        // Each surviving entry is passed to the constructor as a plain HashMap.
        formatConfigs.add(BarcodeFormatConfigurationBase(formatMap))
    }
    return formatConfigs
}
