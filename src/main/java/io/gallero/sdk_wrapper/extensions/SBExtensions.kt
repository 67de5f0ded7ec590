package io.gallero.sdk_wrapper.extensions

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import com.google.gson.Gson
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.security.SapSingleton
import io.gallero.sdk_wrapper.SBWrapper
import io.gallero.sdk_wrapper.utils.SBStorageUtils
import java.io.File
import java.io.FileNotFoundException
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/** Reads this JSON as an instance of [clazz] through the wrapper's Gson. */
fun <T> JSONObject.deserialize(clazz: Class<T>): T = SBWrapper.gson.fromJson(toString(), clazz)

/** The objects of this array; any other item fails the cast. */
fun JSONArray.toListUnsafe(): List<JSONObject> = List(length()) { getJSONObject(it) }

fun JSONObject.getStringOrDefault(key: String, default: String?): String? =
    if (has(key) && !isNull(key)) getString(key) else default

fun Gson.toJSONObject(value: Any): JSONObject = JSONObject(toJson(value))

/** A file path is taken as a file URI; anything with a scheme stays as it is. */
fun String.toValidUri(): Uri = Uri.parse(this).let { if (it.scheme == null) Uri.fromFile(File(this)) else it }

private fun Uri.openStream() = SapSingleton.context!!.contentResolver.openInputStream(this)
    ?: throw FileNotFoundException(toString())

fun Uri.toImageRef(): ImageRef = openStream().use { ImageRef.fromInputStream(it) }

fun Uri.toBitmap(): Bitmap = openStream().use { BitmapFactory.decodeStream(it) }
    ?: throw IllegalArgumentException("Not an image: $this")

/** Copies the content behind this URI to a file of the wrapper's temporary folder. */
fun Uri.contentToFile(): File = File(SBStorageUtils.tmpFilesDirectory, "${UUID.randomUUID()}.pdf").also { file ->
    openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
}
