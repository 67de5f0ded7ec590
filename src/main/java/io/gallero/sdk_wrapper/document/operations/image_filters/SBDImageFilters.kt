/*
 * Applies parametric filters either to an image input, returning a serialized reference, or to an
 * image file, returning the URI of the saved file. Each public entry gets license info, runs a
 * dispatcher under SBWrapper.runFunction that deserializes the JSON, and queues the filtering on
 * SBWrapper.threadPool. The pool task reports success or failure through SBResultDelegate's
 * main-thread senders. Loaded images are closed by use whether filtering succeeds or throws.
 */
package io.gallero.sdk_wrapper.document.operations.image_filters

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
import io.gallero.sdk_wrapper.extensions.toValidUri
import io.gallero.sdk_wrapper.extensions.toImageRef
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate
import io.gallero.sdk_wrapper.utils.SBStorageUtils
import java.io.File
import kotlin.jvm.JvmStatic
import org.json.JSONObject

object SBDImageFilters {

    @JvmStatic
    fun applyFiltersOnImage(
        argsAsJson: JSONObject,
        resultDelegate: SBResultDelegate,
    ) {
        // A null license result ends the call here, so no work is queued.
        val licenseInfo = SBDWrapper.getLicenseInfoOrReject(resultDelegate) ?: return
        SBWrapper.runFunction(licenseInfo, resultDelegate) {
            dispatchImageFilters(argsAsJson, resultDelegate)
        }
    }

    private fun dispatchImageFilters(json: JSONObject, delegate: SBResultDelegate) {
        val args = json.deserialize(SBDApplyImageFiltersOnImageArgs::class.java)
        // Deserialization runs before the task is queued, so a deserialization exception is thrown
        // before any work reaches the pool.
        SBWrapper.threadPool.execute { processImageFilters(args, delegate) }
    }

    private fun processImageFilters(
        args: SBDApplyImageFiltersOnImageArgs,
        delegate: SBResultDelegate,
    ) {
        // Resolving the image has its own try, so a failure is reported before any use block
        // exists to close it.
        val imageRef = try {
            args.image.imageRef
        } catch (e: Throwable) {
            SBResultDelegate.sendFailureOnMainThread(delegate, e)
            return
        }

        try {
            imageRef.use {
                val processor = ImageProcessor(imageRef)

                for (filter in args.filters) {
                    processor.applyFilter(filter)
                }

                // A null processed reference becomes an ImageProcessingFailed error, which the
                // outer catch sends to the delegate.
                val resultImageRef = processor.processedImageRef()
                    ?: throw SBWrapperError.ImageProcessingFailed("applyFiltersOnImage")

                // The processed image is released once it has been serialized
                val jsonResult = resultImageRef.use { it.toJson(ImageSerializationMode.REFERENCE) }
                SBResultDelegate.sendResultOnMainThread(delegate, jsonResult)
            }
        } catch (e: Throwable) {
            // Catching Throwable also sends errors, not just exceptions, to the delegate rather
            // than losing them on the pool thread.
            SBResultDelegate.sendFailureOnMainThread(delegate, e)
        }
    }

    @JvmStatic
    fun applyFiltersOnImageFile(
        argsAsJson: JSONObject,
        resultDelegate: SBResultDelegate,
    ) {
        val licenseInfo = SBDWrapper.getLicenseInfoOrReject(resultDelegate) ?: return
        SBWrapper.runFunction(licenseInfo, resultDelegate) {
            dispatchImageFileFilters(argsAsJson, resultDelegate)
        }
    }

    private fun dispatchImageFileFilters(json: JSONObject, delegate: SBResultDelegate) {
        val args = json.deserialize(SBDApplyImageFiltersOnImageFileArgs::class.java)
        SBWrapper.threadPool.execute { processImageFileFilters(args, delegate) }
    }

    private fun processImageFileFilters(
        args: SBDApplyImageFiltersOnImageFileArgs,
        delegate: SBResultDelegate,
    ) {
        // These are assigned inside the try, and the return in its catch leaves them definitely
        // assigned below.
        val inputUri: Uri
        val outputFile: File
        val imageRef: ImageRef

        try {
            inputUri = args.imageFileUri.toValidUri()

            // Target file
            outputFile = if (args.overwrite) {
                // toFile accepts only file-scheme URIs, so other schemes throw here and reach the
                // delegate as a failure.
                inputUri.toFile()
            } else {
                SBDStorageUtils.buildImageFilePathInDirectory(
                    SBStorageUtils.filteredImagesDirectory,
                )
            }

            // The image is loaded only after the output path is settled, so a failed URI or path
            // step leaves nothing open.
            imageRef = inputUri.toImageRef()
        } catch (e: Throwable) {
            SBResultDelegate.sendFailureOnMainThread(delegate, e)
            return
        }

        try {
            imageRef.use {
                val processor = ImageProcessor(imageRef)

                for (filter in args.filters) {
                    processor.applyFilter(filter)
                }

                // getOrThrow turns a failed save into an exception, which skips the success
                // callback.
                processor
                    .saveProcessedImage(
                        outputFile.path,
                        args.saveOptions
                    )
                    .getOrThrow()

                // The result is the written file as a file-scheme URI string, which points at the
                // input path when overwrite is true.
                val jsonResult = Uri.fromFile(outputFile).toString()
                SBResultDelegate.sendResultOnMainThread(delegate, jsonResult)
            }
        } catch (e: Throwable) {
            SBResultDelegate.sendFailureOnMainThread(delegate, e)
        }
    }
}
