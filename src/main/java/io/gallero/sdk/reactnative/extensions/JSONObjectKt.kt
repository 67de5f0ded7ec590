/*
 * Converts an org.json object tree into React Native bridge maps and arrays so native results can
 * be handed to JavaScript. The two functions call each other: any nested JSONObject goes through
 * toWritableMap and any nested JSONArray through toWritableArray, so the whole tree is copied
 * depth first. Booleans, ints and strings keep their type, while Long and Float values are widened
 * to double. Any other value, including JSONObject.NULL, is written as a bridge null rather than
 * dropped.
 */
package io.gallero.sdk.reactnative.extensions

import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.facebook.react.bridge.WritableNativeArray
import com.facebook.react.bridge.WritableNativeMap
import org.json.JSONArray
import org.json.JSONObject

fun JSONObject.toWritableMap(): WritableMap {
    val map = WritableNativeMap()

    // Keys are visited in whatever order the JSONObject's key iterator yields them.
    val iterator = this.keys()
    while (iterator.hasNext()) {
        val key = iterator.next()
        // Checks run top to bottom, so nested containers are recognised before the scalar cases.
        when (val value = this[key]) {
            is JSONObject -> {
                map.putMap(key, value.toWritableMap())
            }
            is JSONArray -> {
                map.putArray(key, value.toWritableArray())
            }
            is Boolean -> {
                map.putBoolean(key, value)
            }
            is Int -> {
                map.putInt(key, value)
            }
            is Long -> {
                // A Long such as 5L is sent as 5.0.
                map.putDouble(key, value.toDouble())
            }
            is Double -> {
                map.putDouble(key, value)
            }
            is Float -> {
                map.putDouble(key, value.toDouble())
            }
            is String -> {
                map.putString(key, value)
            }
            else -> {
                // JSONObject.NULL and any type not matched above end up here.
                map.putNull(key)
            }
        }
    }
    return map
}

fun JSONArray.toWritableArray(): WritableArray {
    val array = WritableNativeArray()

    // Indices are walked in order, so the output array keeps the source order and length.
    for (i in 0 until length()) {
        when (val value = get(i)) {
            is JSONObject -> {
                array.pushMap(value.toWritableMap())
            }
            is JSONArray -> {
                array.pushArray(value.toWritableArray())
            }
            is Boolean -> {
                array.pushBoolean(value)
            }
            is Int -> {
                array.pushInt(value)
            }
            is Long -> {
                array.pushDouble(value.toDouble())
            }
            is Double -> {
                array.pushDouble(value)
            }
            is Float -> {
                array.pushDouble(value.toDouble())
            }
            is String -> {
                array.pushString(value)
            }
            else -> {
                // Unmatched elements still take a slot, so later elements keep their indices.
                array.pushNull()
            }
        }
    }
    return array
}
