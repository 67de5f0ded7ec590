/*
 * Reads a filter by parsing the whole JSON object into a map that ParametricFilter's factory
 * builds from, and writes the filter's own toJson output as raw JSON. A JSON null reads as null
 * and a null filter writes null.
 */
package io.gallero.sdk_wrapper.document.json_helpers

import com.google.gson.JsonParser
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.imageprocessing.ParametricFilter
import org.json.JSONObject
import java.io.IOException

/** A filter by its "_type", built by [ParametricFilter]'s factory; Gson can't make the abstract class. */
class SBDParametricFilterTypeAdapter : TypeAdapter<ParametricFilter>() {

    @Throws(IOException::class)
    override fun read(reader: JsonReader?): ParametricFilter? {
        if (reader == null) return null
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue()
            return null
        }
        // The Gson tree is re-parsed through its text as an org.json object so toMap can turn it
        // into the map the factory takes.
        return ParametricFilter(JSONObject(JsonParser.parseReader(reader).asJsonObject.toString()).toMap())
    }

    @Throws(IOException::class)
    override fun write(writer: JsonWriter?, value: ParametricFilter?) {
        // jsonValue returns the writer after writing, so a non-null filter returns here; a null
        // filter falls through to nullValue.
        if (value != null && writer?.jsonValue(value.toJson(ToJsonConfiguration()).toString()) != null) {
            return
        }
        writer?.nullValue()
    }
}
