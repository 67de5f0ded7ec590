package io.gallero.sdk_wrapper.operations.image_operations

import android.net.Uri
import androidx.core.net.toFile
import io.gallero.common.toMap
import io.gallero.sdk.common.ByteArrayJson
import io.gallero.sdk.common.ImageSerializationMode
import io.gallero.sdk.common.toBase64
import io.gallero.sdk.image.EncodeImageOptions
import io.gallero.sdk.image.EncryptionMode
import io.gallero.sdk.image.GalleroSdkImageRefProfiler
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.image.PathImageLoadOptions
import io.gallero.sdk.image.SaveImageOptions
import io.gallero.sdk.licensing.LicenseInfo
import io.gallero.sdk_wrapper.SBWrapper
import io.gallero.sdk_wrapper.extensions.toValidUri
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate
import java.util.UUID
import org.json.JSONObject

/**
 * ImageRef operations shared by the wrappers. An image is named by its "uniqueId"; a new image is
 * sent back as {"uniqueId"} with a serialized reference that keeps it until imageRefRelease.
 * Each runs on SBWrapper.threadPool behind the licence.
 */
object SBImageOperations {

    private fun runOnPool(licenseInfo: LicenseInfo, delegate: SBResultDelegate, block: () -> Any?) =
        SBWrapper.runFunction(licenseInfo, delegate) {
            SBWrapper.threadPool.execute {
                try {
                    when (val result = block()) {
                        Unit -> SBResultDelegate.sendSuccessOnMainThread(delegate)
                        else -> SBResultDelegate.sendResultOnMainThread(delegate, result)
                    }
                } catch (e: Throwable) {
                    SBResultDelegate.sendFailureOnMainThread(delegate, e)
                }
            }
        }

    /** A strong reference of its own to the image the caller names; the caller's reference stays. */
    private fun JSONObject.imageRef() = ImageRef(UUID.fromString(getString("uniqueId")), true)

    /** Keeps [image] alive for the caller and names it. */
    private fun reference(image: ImageRef) = image.use { JSONObject().put("uniqueId", it.serialize()) }

    private fun <T> JSONObject.options(key: String, make: (Map<String, Any?>) -> T, default: T) =
        optJSONObject(key)?.let { make(it.toMap()) } ?: default

    fun imageRefFromImageFileUri(licenseInfo: LicenseInfo, params: JSONObject, delegate: SBResultDelegate) =
        runOnPool(licenseInfo, delegate) {
            reference(ImageRef.fromPath(params.getString("imageFileUri").toValidUri().toFile().path, PathImageLoadOptions(encryptionMode = EncryptionMode.DISABLED)))
        }

    fun imageRefFromEncodedBuffer(licenseInfo: LicenseInfo, params: JSONObject, delegate: SBResultDelegate) =
        runOnPool(licenseInfo, delegate) { reference(ImageRef.fromEncodedBuffer(ByteArrayJson.fromBase64(params.getString("buffer")))) }

    /** A reference from its JSON form, either {"uniqueId"} or {"buffer"}. */
    fun imageRefDeserialize(licenseInfo: LicenseInfo, params: JSONObject, delegate: SBResultDelegate) =
        runOnPool(licenseInfo, delegate) { reference(ImageRef.fromJson(params)) }

    /** The image's JSON form: {"uniqueId"}, or {"buffer"} with "serializationMode": "BUFFER". */
    fun imageRefSerialize(licenseInfo: LicenseInfo, params: JSONObject, delegate: SBResultDelegate) =
        runOnPool(licenseInfo, delegate) {
            val mode = ImageSerializationMode.valueOf(params.optString("serializationMode", ImageSerializationMode.REFERENCE.name))
            params.imageRef().use { it.toJson(mode) }
        }

    fun imageRefHibernate(licenseInfo: LicenseInfo, params: JSONObject, delegate: SBResultDelegate) =
        runOnPool(licenseInfo, delegate) { params.imageRef().use { it.hibernate().getOrThrow() } }

    fun imageRefClear(licenseInfo: LicenseInfo, params: JSONObject, delegate: SBResultDelegate) =
        runOnPool(licenseInfo, delegate) { params.imageRef().use { it.clear() } }

    fun imageRefInfo(licenseInfo: LicenseInfo, params: JSONObject, delegate: SBResultDelegate) =
        runOnPool(licenseInfo, delegate) { params.imageRef().use { it.info().getOrThrow().toJson() } }

    /** Saves the image to "path"; sends its file URI. */
    fun imageRefSaveImage(licenseInfo: LicenseInfo, params: JSONObject, delegate: SBResultDelegate) =
        runOnPool(licenseInfo, delegate) {
            val file = params.getString("path").toValidUri().toFile()
            params.imageRef().use { it.saveImage(file.path, params.options("options", ::SaveImageOptions, SaveImageOptions())).getOrThrow() }
            Uri.fromFile(file).toString()
        }

    /** The encoded image as Base64. */
    fun imageRefEncodeImage(licenseInfo: LicenseInfo, params: JSONObject, delegate: SBResultDelegate) =
        runOnPool(licenseInfo, delegate) {
            params.imageRef().use { it.encodeImage(params.options("options", ::EncodeImageOptions, EncodeImageOptions())).getOrThrow().toBase64() }
        }

    /** The image as an encoded buffer: {"buffer"}. */
    fun getImageData(licenseInfo: LicenseInfo, params: JSONObject, delegate: SBResultDelegate) =
        runOnPool(licenseInfo, delegate) { params.imageRef().use { it.toJson(ImageSerializationMode.BUFFER) } }

    /** Gives up the caller's reference to the image. */
    fun imageRefRelease(licenseInfo: LicenseInfo, params: JSONObject, delegate: SBResultDelegate) =
        runOnPool(licenseInfo, delegate) { ImageRef.deserialize(params.getString("uniqueId")).close() }

    fun releaseAllImageRefs(licenseInfo: LicenseInfo, delegate: SBResultDelegate) =
        runOnPool(licenseInfo, delegate) { ImageRef.releaseAllImages() }

    /** What the image pool holds now. */
    fun makeSnapshot(licenseInfo: LicenseInfo, delegate: SBResultDelegate) =
        runOnPool(licenseInfo, delegate) { GalleroSdkImageRefProfiler.makeSnapshot().toJson() }
}
