/*
 * Exposes image operations as static entry points that take JSON and reply through an
 * SBResultDelegate, each gated on the license info from SBDWrapper.getLicenseInfoOrReject. Most
 * entries pass the license info, JSON and delegate straight to SBImageOperations. Crop, resize and
 * rotate instead run through SBWrapper.runFunction into a private dispatch step, which
 * deserializes typed args and queues the work on SBWrapper.threadPool. The in-memory variants
 * reply with the processed image reference as JSON. The file variants save the processed image to
 * disk and reply with the output file URI.
 */
package io.gallero.sdk_wrapper.document.operations.image_operations

import android.net.Uri
import androidx.core.net.toFile
import io.gallero.sdk.common.ImageSerializationMode
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.process.ImageProcessor
import io.gallero.sdk_wrapper.SBWrapper
import io.gallero.sdk_wrapper.document.SBDWrapper
import io.gallero.sdk_wrapper.document.utils.SBDStorageUtils
import io.gallero.sdk_wrapper.exceptions.SBWrapperError
import io.gallero.sdk_wrapper.extensions.deserialize
import io.gallero.sdk_wrapper.extensions.toImageRef
import io.gallero.sdk_wrapper.extensions.toValidUri
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate
import io.gallero.sdk_wrapper.operations.image_operations.SBImageOperations
import io.gallero.sdk_wrapper.utils.SBStorageUtils
import org.json.JSONObject

object SBDImageOperations {

    @JvmStatic
    fun cropImage(argsAsJson: JSONObject, resultDelegate: SBResultDelegate) {
        // The license lookup comes first; when it yields null, the ?.let skips the rest, so no
        // args are parsed and no work is queued.
        SBDWrapper.getLicenseInfoOrReject(resultDelegate)
            ?.let { SBWrapper.runFunction(it, resultDelegate) {
                // Only the JSON parsing in dispatchCropImage runs in this block; the crop itself
                // is queued to the thread pool, so its result arrives through the delegate rather
                // than from this block.
                dispatchCropImage(argsAsJson, resultDelegate)
            } }
    }

    @JvmStatic
    fun cropImageFile(argsAsJson: JSONObject, resultDelegate: SBResultDelegate) {
        // Same gating as cropImage, but the args name an image file URI instead of an in-memory
        // reference.
        SBDWrapper.getLicenseInfoOrReject(resultDelegate)
            ?.let { SBWrapper.runFunction(it, resultDelegate) {
                dispatchCropImageFile(argsAsJson, resultDelegate)
            } }
    }

    @JvmStatic
    fun getImageData(paramsAsJSON: JSONObject, resultDelegate: SBResultDelegate) {
        // From here to releaseAllImageRefs the entries only forward: the license info becomes an
        // argument, and SBImageOperations receives the raw JSON and the delegate unchanged.
        SBDWrapper.getLicenseInfoOrReject(resultDelegate)
            ?.let { SBImageOperations.getImageData(licenseInfo = it, params = paramsAsJSON, delegate = resultDelegate) }
    }

    @JvmStatic
    fun imageRefClear(paramsAsJSON: JSONObject, resultDelegate: SBResultDelegate) {
        SBDWrapper.getLicenseInfoOrReject(resultDelegate)
            ?.let { SBImageOperations.imageRefClear(licenseInfo = it, params = paramsAsJSON, delegate = resultDelegate) }
    }

    @JvmStatic
    fun imageRefDeserialize(paramsAsJSON: JSONObject, resultDelegate: SBResultDelegate) {
        SBDWrapper.getLicenseInfoOrReject(resultDelegate)
            ?.let { SBImageOperations.imageRefDeserialize(licenseInfo = it, params = paramsAsJSON, delegate = resultDelegate) }
    }

    @JvmStatic
    fun imageRefEncodeImage(paramsAsJSON: JSONObject, resultDelegate: SBResultDelegate) {
        SBDWrapper.getLicenseInfoOrReject(resultDelegate)
            ?.let { SBImageOperations.imageRefEncodeImage(licenseInfo = it, params = paramsAsJSON, delegate = resultDelegate) }
    }

    @JvmStatic
    fun imageRefFromEncodedBuffer(paramsAsJSON: JSONObject, resultDelegate: SBResultDelegate) {
        SBDWrapper.getLicenseInfoOrReject(resultDelegate)
            ?.let { SBImageOperations.imageRefFromEncodedBuffer(licenseInfo = it, params = paramsAsJSON, delegate = resultDelegate) }
    }

    @JvmStatic
    fun imageRefFromImageFileUri(paramsAsJSON: JSONObject, resultDelegate: SBResultDelegate) {
        SBDWrapper.getLicenseInfoOrReject(resultDelegate)
            ?.let { SBImageOperations.imageRefFromImageFileUri(licenseInfo = it, params = paramsAsJSON, delegate = resultDelegate) }
    }

    @JvmStatic
    fun imageRefHibernate(paramsAsJSON: JSONObject, resultDelegate: SBResultDelegate) {
        SBDWrapper.getLicenseInfoOrReject(resultDelegate)
            ?.let { SBImageOperations.imageRefHibernate(licenseInfo = it, params = paramsAsJSON, delegate = resultDelegate) }
    }

    @JvmStatic
    fun imageRefInfo(paramsAsJSON: JSONObject, resultDelegate: SBResultDelegate) {
        SBDWrapper.getLicenseInfoOrReject(resultDelegate)
            ?.let { SBImageOperations.imageRefInfo(licenseInfo = it, params = paramsAsJSON, delegate = resultDelegate) }
    }

    @JvmStatic
    fun imageRefRelease(paramsAsJSON: JSONObject, resultDelegate: SBResultDelegate) {
        SBDWrapper.getLicenseInfoOrReject(resultDelegate)
            ?.let { SBImageOperations.imageRefRelease(licenseInfo = it, params = paramsAsJSON, delegate = resultDelegate) }
    }

    @JvmStatic
    fun imageRefSaveImage(paramsAsJSON: JSONObject, resultDelegate: SBResultDelegate) {
        SBDWrapper.getLicenseInfoOrReject(resultDelegate)
            ?.let { SBImageOperations.imageRefSaveImage(licenseInfo = it, params = paramsAsJSON, delegate = resultDelegate) }
    }

    @JvmStatic
    fun imageRefSerialize(paramsAsJSON: JSONObject, resultDelegate: SBResultDelegate) {
        SBDWrapper.getLicenseInfoOrReject(resultDelegate)
            ?.let { SBImageOperations.imageRefSerialize(licenseInfo = it, params = paramsAsJSON, delegate = resultDelegate) }
    }

    /**
     * Takes no JSON, so only the license info and the delegate are forwarded.
     */
    @JvmStatic
    fun makeSnapshot(resultDelegate: SBResultDelegate) {
        SBDWrapper.getLicenseInfoOrReject(resultDelegate)
            ?.let { SBImageOperations.makeSnapshot(licenseInfo = it, delegate = resultDelegate) }
    }

    @JvmStatic
    fun releaseAllImageRefs(resultDelegate: SBResultDelegate) {
        // Like makeSnapshot, this entry takes no arguments beyond the delegate.
        SBDWrapper.getLicenseInfoOrReject(resultDelegate)
            ?.let { SBImageOperations.releaseAllImageRefs(licenseInfo = it, delegate = resultDelegate) }
    }

    @JvmStatic
    fun resizeImage(argsAsJson: JSONObject, resultDelegate: SBResultDelegate) {
        // Follows the same runFunction and dispatch path as cropImage, with SBDResizeImageArgs as
        // the parsed type.
        SBDWrapper.getLicenseInfoOrReject(resultDelegate)
            ?.let { SBWrapper.runFunction(it, resultDelegate) {
                dispatchResizeImage(argsAsJson, resultDelegate)
            } }
    }

    @JvmStatic
    fun resizeImageFile(argsAsJson: JSONObject, resultDelegate: SBResultDelegate) {
        // The file variant of resize; output placement is decided in processResizeImageFile.
        SBDWrapper.getLicenseInfoOrReject(resultDelegate)
            ?.let { SBWrapper.runFunction(it, resultDelegate) {
                dispatchResizeImageFile(argsAsJson, resultDelegate)
            } }
    }

    @JvmStatic
    fun rotateImage(argsAsJson: JSONObject, resultDelegate: SBResultDelegate) {
        // Follows the same runFunction and dispatch path as cropImage, with SBDRotateImageArgs as
        // the parsed type.
        SBDWrapper.getLicenseInfoOrReject(resultDelegate)
            ?.let { SBWrapper.runFunction(it, resultDelegate) {
                dispatchRotateImage(argsAsJson, resultDelegate)
            } }
    }

    @JvmStatic
    fun rotateImageFile(argsAsJson: JSONObject, resultDelegate: SBResultDelegate) {
        // The file variant of rotate; output placement is decided in processRotateImageFile.
        SBDWrapper.getLicenseInfoOrReject(resultDelegate)
            ?.let { SBWrapper.runFunction(it, resultDelegate) {
                dispatchRotateImageFile(argsAsJson, resultDelegate)
            } }
    }

    /**
     * Private methods
     */

    private fun dispatchCropImage(json: JSONObject, delegate: SBResultDelegate) = json.deserialize(SBDCropImageArgs::class.java).let { args ->
        SBWrapper.threadPool.execute {
            // The args are deserialized on the calling thread before this task is queued.
            // Malformed JSON therefore throws out of the dispatch inside the runFunction block and
            // never reaches processCropImage's failure reply.
            processCropImage(args = args, delegate = delegate)
        }
    }

    /**
     * The file variant parses SBDCropImageFileArgs the same way, also before anything is queued.
     */
    private fun dispatchCropImageFile(json: JSONObject, delegate: SBResultDelegate) = json.deserialize(SBDCropImageFileArgs::class.java).let { args ->
        SBWrapper.threadPool.execute {
            processCropImageFile(args = args, delegate = delegate)
        }
    }

    /**
     * The resize args are parsed eagerly in the same way.
     */
    private fun dispatchResizeImage(json: JSONObject, delegate: SBResultDelegate) = json.deserialize(SBDResizeImageArgs::class.java).let { args ->
        SBWrapper.threadPool.execute {
            processResizeImage(args = args, delegate = delegate)
        }
    }

    /**
     * The args are parsed here, before the file work is queued.
     */
    private fun dispatchResizeImageFile(json: JSONObject, delegate: SBResultDelegate) = json.deserialize(SBDResizeImageFileArgs::class.java).let { args ->
        SBWrapper.threadPool.execute {
            processResizeImageFile(args = args, delegate = delegate)
        }
    }

    /**
     * The rotate args are parsed here, before the work is queued.
     */
    private fun dispatchRotateImage(json: JSONObject, delegate: SBResultDelegate) = json.deserialize(SBDRotateImageArgs::class.java).let { args ->
        SBWrapper.threadPool.execute {
            processRotateImage(args = args, delegate = delegate)
        }
    }

    /**
     * The rotate-file args are parsed here, before the work is queued, like every other dispatch.
     */
    private fun dispatchRotateImageFile(json: JSONObject, delegate: SBResultDelegate) = json.deserialize(SBDRotateImageFileArgs::class.java).let { args ->
        SBWrapper.threadPool.execute {
            processRotateImageFile(args = args, delegate = delegate)
        }
    }

    /**
     * Runs on a pool thread. Any throwable inside runCatching becomes a main-thread failure reply,
     * including the ImageProcessingFailed raised when processedImageRef() yields null.
     */
    private fun processCropImage(args: SBDCropImageArgs, delegate: SBResultDelegate) {
        runCatching {
            // The source reference is closed before the processed one is serialized
            val processedRef = args.image.imageRef.use {
                // The processor wraps the source reference, which is closed by the enclosing use
                // once processedImageRef() returns.
                ImageProcessor(it)
                    .crop(args.polygon)
                    .processedImageRef()
            } ?: throw SBWrapperError.ImageProcessingFailed("cropImage")
            // use closes processedRef after toJson returns, and also when toJson throws.
            val result = processedRef.use { imageRef: ImageRef -> imageRef.toJson(imageSerializationMode = ImageSerializationMode.REFERENCE) }
            SBResultDelegate.sendResultOnMainThread(delegate, result)
        }.onFailure { SBResultDelegate.sendFailureOnMainThread(delegate, it) }
    }

    /**
     * Reads the image from the file URI, crops it to args.polygon and writes the result to disk.
     * It then replies with the output location as a URI string.
     */
    private fun processCropImageFile(args: SBDCropImageFileArgs, delegate: SBResultDelegate) {
        runCatching {
            // An invalid URI string fails here, before any file is chosen or opened.
            val uri = args.imageFileUri.toValidUri()
            // Overwriting targets the source file itself. androidx toFile throws
            // IllegalArgumentException for a URI whose scheme is not file, and runCatching turns
            // that into a failure reply.
            val outFile = if (args.overwrite) {
                uri.toFile()
            } else {
                // Without overwrite, a new file path is built inside the cropped-images directory,
                // so the source stays untouched.
                SBDStorageUtils.buildImageFilePathInDirectory(SBStorageUtils.croppedImagesDirectory)
            }
            // The source reference is closed by use after saving. getOrThrow turns a failed save
            // into an exception, so no success reply is sent for an unsaved file.
            uri.toImageRef().use { imageRef ->
                ImageProcessor(imageRef)
                    .crop(polygon = args.polygon)
                    .saveProcessedImage(pathToFile = outFile.path, saveOptions = args.saveOptions)
                    .getOrThrow()
            }
            SBResultDelegate.sendResultOnMainThread(delegate, Uri.fromFile(outFile).toString())
        }.onFailure { SBResultDelegate.sendFailureOnMainThread(delegate, it) }
    }

    /**
     * Mirrors processCropImage, but the processing step is resize and its null-result error names
     * resizeImage.
     */
    private fun processResizeImage(args: SBDResizeImageArgs, delegate: SBResultDelegate) {
        runCatching {
            // The source reference is closed before the processed one is serialized
            val processedRef = args.image.imageRef.use {
                // maxSize is converted with toInt() before it reaches resize.
                ImageProcessor(it)
                    .resize(args.maxSize.toInt())
                    .processedImageRef()
            } ?: throw SBWrapperError.ImageProcessingFailed("resizeImage")
            // As in the crop path, the processed reference is serialized in REFERENCE mode and
            // closed once toJson returns.
            val result = processedRef.use { imageRef: ImageRef -> imageRef.toJson(imageSerializationMode = ImageSerializationMode.REFERENCE) }
            SBResultDelegate.sendResultOnMainThread(delegate, result)
        }.onFailure { SBResultDelegate.sendFailureOnMainThread(delegate, it) }
    }

    /**
     * Mirrors processCropImageFile, with resize as the processing step.
     */
    private fun processResizeImageFile(args: SBDResizeImageFileArgs, delegate: SBResultDelegate) {
        runCatching {
            val uri = args.imageFileUri.toValidUri()
            // With overwrite set, the resized image replaces the source, which works only for
            // file-scheme URIs.
            val outFile = if (args.overwrite) {
                uri.toFile()
            } else {
                // A new output path goes into the resized-images directory rather than the cropped
                // one.
                SBDStorageUtils.buildImageFilePathInDirectory(SBStorageUtils.resizedImagesDirectory)
            }
            uri.toImageRef().use { imageRef ->
                ImageProcessor(imageRef)
                    .resize(size = args.maxSize.toInt())
                    .saveProcessedImage(pathToFile = outFile.path, saveOptions = args.saveOptions)
                    .getOrThrow()
            }
            // The reply is the output file as a file URI string, whichever branch chose it.
            SBResultDelegate.sendResultOnMainThread(delegate, Uri.fromFile(outFile).toString())
        }.onFailure { SBResultDelegate.sendFailureOnMainThread(delegate, it) }
    }

    /**
     * Mirrors processCropImage, with args.rotation passed to rotate and rotateImage named in the
     * null-result error.
     */
    private fun processRotateImage(args: SBDRotateImageArgs, delegate: SBResultDelegate) {
        runCatching {
            // The source reference is closed before the processed one is serialized
            val processedRef = args.image.imageRef.use {
                // The source reference feeds the processor and is closed by use once the rotated
                // reference has been taken.
                ImageProcessor(it)
                    .rotate(args.rotation)
                    .processedImageRef()
            } ?: throw SBWrapperError.ImageProcessingFailed("rotateImage")
            // The rotated reference is serialized by reference and then closed by use.
            val result = processedRef.use { imageRef: ImageRef -> imageRef.toJson(imageSerializationMode = ImageSerializationMode.REFERENCE) }
            SBResultDelegate.sendResultOnMainThread(delegate, result)
        }.onFailure { SBResultDelegate.sendFailureOnMainThread(delegate, it) }
    }

    /**
     * Mirrors processCropImageFile, with rotate as the processing step.
     */
    private fun processRotateImageFile(args: SBDRotateImageFileArgs, delegate: SBResultDelegate) {
        runCatching {
            val uri = args.imageFileUri.toValidUri()
            // An overwrite writes the rotated image back over the source file.
            val outFile = if (args.overwrite) {
                uri.toFile()
            } else {
                // Otherwise a fresh path is built in the rotated-images directory.
                SBDStorageUtils.buildImageFilePathInDirectory(SBStorageUtils.rotatedImagesDirectory)
            }
            // As in the other file paths, getOrThrow routes a failed save into the runCatching
            // failure reply.
            uri.toImageRef().use { imageRef ->
                ImageProcessor(imageRef)
                    .rotate(args.rotation)
                    .saveProcessedImage(pathToFile = outFile.path, saveOptions = args.saveOptions)
                    .getOrThrow()
            }
            // The success reply is sent only after the save has returned without throwing.
            SBResultDelegate.sendResultOnMainThread(delegate, Uri.fromFile(outFile).toString())
        }.onFailure { SBResultDelegate.sendFailureOnMainThread(delegate, it) }
    }
}
