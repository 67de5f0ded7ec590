/*
 * Keeps the wrapper's working directories on disk and clears them out. Assigning
 * baseWrapperDirectory creates the shared sub-directories, plus extra ones when SBWrapper.sdkType
 * is DS, and stores them in the lateinit fields below. cleanupWrapperStorage later deletes
 * everything under the base directory and recreates those same sub-directories. It also wipes a
 * storage folder that depends on the SDK type. The base directory must therefore be set, and for
 * BS baseNativeStorageDirectory too, before cleanup runs.
 */
package io.gallero.sdk_wrapper.utils

import io.gallero.sdk_wrapper.SBWrapper
import io.gallero.sdk_wrapper.enums.SBSDKType
import java.io.File

object SBStorageUtils {

    internal const val WRAPPER_STORAGE_BASE_DIR = "gallero_sdk_wrapper"
    internal const val NATIVE_STORAGE_BASE_DIR = "gallero-sdk"

    // Setting the base directory (re)creates all sub-directories below it
    internal var baseWrapperDirectory: File? = null
        set(v) {
            field = v
            tmpFilesDirectory = File(v, "temp_files").also { it.mkdirs() }
            imagesFromPdfDirectory = File(v, "images_from_pdf").also { it.mkdirs() }
            // The DS-only fields are assigned only when sdkType is DS at the moment of assignment,
            // so sdkType must already be set before the base directory is.
            if (SBWrapper.sdkType == SBSDKType.DS) {
                documentsOnImageDirectory = File(v, "documents_on_image").also { it.mkdirs() }
                documentsOnImageDirectory = File(v, "documents_on_image").also { it.mkdirs() }
                filteredImagesDirectory = File(v, "filtered_images").also { it.mkdirs() }
                rotatedImagesDirectory = File(v, "rotated_images").also { it.mkdirs() }
                resizedImagesDirectory = File(v, "resized_images").also { it.mkdirs() }
                croppedImagesDirectory = File(v, "cropped_images").also { it.mkdirs() }
                snappedCheckImagesDirectory = File(v,
                    "snapped_check_images"
                ).also { it.mkdirs() }
                capturedMcImagesDirectory = File(v,
                    "captured_mc_images"
                ).also { it.mkdirs() }
                croppedGdrImagesDirectory = File(v,
                    "cropped_gdr_images"
                ).also { it.mkdirs() }
                tiffFilesDirectory = File(v, "tiff_files").also { it.mkdirs() }
            }
        }

    /**
     * Read only by the BS branch of cleanup, which throws if it was never assigned.
     */
    internal lateinit var baseNativeStorageDirectory: File

    /**
     * Private setters leave the base-directory setter as the only writer; reading any of these
     * before it runs throws UninitializedPropertyAccessException.
     */
    internal lateinit var tmpFilesDirectory: File
        private set

    internal lateinit var imagesFromPdfDirectory: File
        private set

    internal lateinit var documentsOnImageDirectory: File
        private set

    internal lateinit var filteredImagesDirectory: File
        private set

    internal lateinit var rotatedImagesDirectory: File
        private set

    internal lateinit var resizedImagesDirectory: File
        private set

    internal lateinit var croppedImagesDirectory: File
        private set

    internal lateinit var snappedCheckImagesDirectory: File
        private set

    internal lateinit var capturedMcImagesDirectory: File
        private set

    internal lateinit var croppedGdrImagesDirectory: File
        private set

    internal lateinit var tiffFilesDirectory: File
        private set

    /**
     * Any throwable from the deletion becomes false, so one failing entry does not stop the
     * listing from visiting the rest.
     */
    private fun deleteWrapperEntry(it: File) = try {
        it.deleteRecursively()
    } catch (t: Throwable) {
        false
    }

    private fun deleteSbwStorageEntry(it: File) = try {
        it.deleteRecursively()
    } catch (t: Throwable) {
        false
    }

    private fun deletePluginStorageEntry(it: File) = try {
        it.deleteRecursively()
    } catch (t: Throwable) {
        false
    }

    internal fun cleanupWrapperStorage() {
        // The filter deletes each entry as a side effect; the returned array is discarded, and a
        // null base directory throws here.
        baseWrapperDirectory!!.listFiles(::deleteWrapperEntry)

        // The wipe above also removed these sub-directories, so they are recreated for later
        // writers.
        tmpFilesDirectory.mkdirs()
        imagesFromPdfDirectory.mkdirs()

        when (SBWrapper.sdkType) {
            SBSDKType.BS -> {
                val sbwStorage = File(baseNativeStorageDirectory, "sbw_storage")
                if (sbwStorage.exists())
                    sbwStorage.listFiles(::deleteSbwStorageEntry)
            }
            SBSDKType.DS -> {
                documentsOnImageDirectory.mkdirs()
                filteredImagesDirectory.mkdirs()
                rotatedImagesDirectory.mkdirs()
                resizedImagesDirectory.mkdirs()
                croppedImagesDirectory.mkdirs()
                snappedCheckImagesDirectory.mkdirs()
                capturedMcImagesDirectory.mkdirs()
                croppedGdrImagesDirectory.mkdirs()
                tiffFilesDirectory.mkdirs()

                // The plugin folder is a sibling of the wrapper base directory, found through its
                // parent.
                val pluginStorage = File(baseWrapperDirectory!!.parentFile, "sbsdk-plugin-storage")
                if (pluginStorage.exists())
                    pluginStorage.listFiles(::deletePluginStorageEntry)
            }
        }
    }

}
