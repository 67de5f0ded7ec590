/*
 * Converts DocumentDataExtractorConfiguration between Gson and its org.json form. Reading parses
 * the next value into a Gson tree, turns it into a string and then an org.json object, and passes
 * that to the constructor. Writing emits the configuration's own toJson output as raw JSON.
 */
package io.gallero.sdk_wrapper.document.json_helpers

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import io.gallero.sdk.documentdata.DocumentDataExtractorConfiguration
import org.json.JSONObject
import java.io.IOException

class SBDDocumentDataExtractorConfigurationTypeAdapter :
    TypeAdapter<DocumentDataExtractorConfiguration>() {

    @Throws(IOException::class)
    override fun read(reader: JsonReader?): DocumentDataExtractorConfiguration? {
        return if (reader != null) {
            // A JSON null is consumed with skipValue, so the reader moves past it before null is
            // returned.
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue()
                null
            } else {
                val jsonObj: JsonObject = JsonParser.parseReader(reader).asJsonObject
                val jsonObject: JSONObject = JSONObject(jsonObj.toString())
                DocumentDataExtractorConfiguration(jsonObject)
            }
        } else {
            null
        }
    }

    @Throws(IOException::class)
    override fun write(writer: JsonWriter?, value: DocumentDataExtractorConfiguration?) {
        // jsonValue returns the writer, so a non-null result means the raw JSON was written. A
        // null value falls through and writes JSON null instead.
        if (value != null && writer?.jsonValue(value.toJson().toString()) != null) {
            return
        }
        writer?.nullValue()
    }
}
