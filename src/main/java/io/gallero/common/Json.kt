/*
 * Converts org.json trees into plain Kotlin collections. toList and toMap call each other on every
 * nested array or object, so a whole document becomes lists and maps of plain values, with JSON
 * nulls turned into Kotlin null.
 */
package io.gallero.common

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

// Recursively converting to List from JSONArray, nested arrays and objects included
@Throws(JSONException::class)
fun JSONArray.toList(): List<Any?> {
    val list = mutableListOf<Any?>()
    for (i in 0 until length()) {
        list.add(
            when (val value: Any? = if (isNull(i)) null else get(i)) {
                is JSONArray -> value.toList()
                is JSONObject -> value.toMap()
                else -> value
            }
        )
    }
    return list
}

// Recursively converting to Map from JSONObject, nested arrays and objects included
@Throws(JSONException::class)
fun JSONObject.toMap(): Map<String, Any?> {
    val map = HashMap<String, Any?>()
    val keysItr: Iterator<String> = keys()
    while (keysItr.hasNext()) {
        val key = keysItr.next()

        // isNull is checked first so JSONObject.NULL entries become Kotlin null rather than the
        // sentinel object.
        val value = if (isNull(key)) null else get(key)
        map[key] = when (value) {
            is JSONArray -> (value).toList()
            is JSONObject -> (value).toMap()
            else -> value
        }
    }
    return map
}

/**
 * The JVM name avoids a signature clash with the extension above, which also compiles to
 * toMap(JSONObject).
 */
@Throws(JSONException::class)
@JvmName("jsonToMap")
fun toMap(json: JSONObject): Map<String, Any?> = json.toMap()
