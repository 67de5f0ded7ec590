/*
 * A Gson adapter that writes an enum as its constant's name and reads it back by exact name match;
 * subclasses may change the written text.
 */
package io.gallero.sdk_wrapper.json_helpers

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/** Reads and writes an enum by its constant's name. */
open class SBGenericEnumTypeAdapter<T>(private val enumClass: Class<in T>) : TypeAdapter<T>() {

    open fun modifyEnumValueToWrite(value: T?): String? = (value as Enum<*>?)?.name

    override fun write(writer: JsonWriter, value: T?) {
        modifyEnumValueToWrite(value)?.let { writer.value(it) } ?: writer.nullValue()
    }

    @Suppress("UNCHECKED_CAST")
    override fun read(reader: JsonReader?): T {
        if (reader == null || reader.peek() == JsonToken.NULL) {
            reader?.skipValue()
            // A JSON null, or no reader at all, reads as null despite the non-null return type.
            return null as T
        }
        val name = reader.nextString()
        // Matching is case-sensitive, and a name with no matching constant makes first throw
        // NoSuchElementException.
        return enumClass.enumConstants.first { (it as Enum<*>).name == name } as T
    }
}
