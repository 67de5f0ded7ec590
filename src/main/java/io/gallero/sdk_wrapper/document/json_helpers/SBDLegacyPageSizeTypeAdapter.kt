/*
 * Serializes Page.Size as a JSON object holding width and height. Reading parses the next value
 * into a Gson tree and reads both fields as ints. Writing builds the object with org.json and
 * emits it as raw JSON, or writes JSON null.
 */
package io.gallero.sdk_wrapper.document.json_helpers

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import io.gallero.sdk.persistence.page.legacy.Page
import org.json.JSONObject
import java.io.IOException

class SBDLegacyPageSizeTypeAdapter : TypeAdapter<Page.Size>() {

    @Throws(IOException::class)
    override fun read(reader: JsonReader?): Page.Size? {
        return if (reader != null) {
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue()
                null
            } else {
                // get returns null for a missing key, so asInt throws if width or height is
                // absent.
                val jsonObject: JsonObject = JsonParser.parseReader(reader).asJsonObject
                Page.Size(
                    width = jsonObject.get("width").asInt,
                    height = jsonObject.get("height").asInt
                )
            }
        } else {
            null
        }
    }

    @Throws(IOException::class)
    override fun write(writer: JsonWriter?, value: Page.Size?) {
        // A size with both dimensions at Int.MAX_VALUE is written as JSON null, just like a null
        // value, so reading it back gives null. Example: Size(MAX_VALUE, 100) is still written as
        // {"width":2147483647,"height":100}.
        val jsonString = if (value == null || (value.width == Int.MAX_VALUE && value.height == Int.MAX_VALUE)) {
            null
        } else {
            JSONObject().apply {
                put("width", value.width)
                put("height", value.height)
            }.toString()
        }
        // A non-null jsonValue result means the object was written, and nothing more is done.
        if (jsonString != null && writer?.jsonValue(jsonString) != null) {
            return
        }
        writer?.nullValue()
    }
}
