/*
 * Hooks into Gson for the legacy Page type only, delegating reading and writing to Gson's next
 * adapter and adding image URIs while writing. For the original and the document image, the full
 * and preview URIs are looked up in the legacy page storage. Each URI is added only when its file
 * exists, so a page without saved images lacks those keys.
 */
package io.gallero.sdk_wrapper.document.json_helpers

import androidx.core.net.toFile
import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import io.gallero.sdk.persistence.page.PageFileType
import io.gallero.sdk.persistence.page.legacy.Page
import io.gallero.sdk_wrapper.document.SBDWrapper
import io.gallero.sdk_wrapper.document.extensions.withHash

/**
 * A legacy page is written with the URIs, each with its hash, of the images that the legacy page
 * storage keeps for it now ("originalImageFileUri", "documentPreviewImageFileUri", ...); it is read
 * from its own fields.
 */
class SBDLegacyPageTypeAdapterFactory : TypeAdapterFactory {

    @Suppress("UNCHECKED_CAST")
    override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        // Returning null lets Gson pick another adapter for every other type.
        if (type.rawType != Page::class.java) return null
        // getDelegateAdapter skips this factory, so the delegate does not call back into it.
        val delegate = gson.getDelegateAdapter(this, type as TypeToken<Page>)
        return object : TypeAdapter<Page>() {
            override fun read(reader: JsonReader): Page? = delegate.read(reader)

            override fun write(writer: JsonWriter, value: Page?) {
                // Serializing to a tree first lets properties be added before anything is written.
                val json = delegate.toJsonTree(value)
                // A null page is written as Gson's null tree, with no storage lookups.
                if (value != null) {
                    val storage = SBDWrapper.legacyPageFileStorage
                    // The keys come out as originalImageFileUri, originalPreviewImageFileUri,
                    // documentImageFileUri and documentPreviewImageFileUri.
                    for ((name, fileType) in listOf("original" to PageFileType.ORIGINAL, "document" to PageFileType.DOCUMENT)) {
                        storage.getImageURI(value.pageId, fileType).takeIf { it.toFile().exists() }
                            ?.let { json.asJsonObject.addProperty("${name}ImageFileUri", it.withHash()) }
                        storage.getPreviewImageURI(value.pageId, fileType).takeIf { it.toFile().exists() }
                            ?.let { json.asJsonObject.addProperty("${name}PreviewImageFileUri", it.withHash()) }
                    }
                }
                gson.toJson(json, writer)
            }
        } as TypeAdapter<T>
    }
}
