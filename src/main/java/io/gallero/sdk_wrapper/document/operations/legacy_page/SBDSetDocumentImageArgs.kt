/*
 * Holds the set-document-image arguments from JSON: a source image file URI and the raw page
 * object. Views of these values are built lazily, each on first access.
 */
package io.gallero.sdk_wrapper.document.operations.legacy_page

import android.graphics.Bitmap
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import io.gallero.sdk.persistence.page.legacy.Page
import io.gallero.sdk_wrapper.SBWrapper
import io.gallero.sdk_wrapper.extensions.toBitmap
import io.gallero.sdk_wrapper.extensions.toValidUri
import org.json.JSONObject

/**
 * Helper wrapping arguments in a single class.
 */
internal data class SBDSetDocumentImageArgs(
    private val imageFileUri: String = "",
    @SerializedName("page") private val pageAsGsonObject: JsonObject = JsonObject()
) {
    /**
     * Decodes the bitmap from imageFileUri on first access; transient delegates keep Gson from
     * serializing these lazy fields.
     */
    @delegate:Transient
    val imageAsBitmap: Bitmap by lazy { imageFileUri.toValidUri().toBitmap() }

    /**
     * Copies the Gson page object into a separate org.json object that can be edited and returned.
     */
    @delegate:Transient
    val pageAsJson by lazy { JSONObject(pageAsGsonObject.toString()) }

    /**
     * Converts the same raw page object into a Page, and the result is cached after the first
     * access.
     */
    @delegate:Transient
    val page: Page by lazy { SBWrapper.gson.fromJson(pageAsGsonObject, Page::class.java) }
}
