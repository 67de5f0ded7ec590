/*
 * Creates TIFF files from two kinds of JSON requests and reports each file's URI string to the
 * delegate. Each public entry point first gets license info, then runs inside
 * SBWrapper.runFunction. There the JSON is deserialized and the real work is queued on
 * SBWrapper.threadPool. generateTiffFile writes image refs to a new random file in the TIFF
 * directory. generateTiffFromDocument loads a stored document by UUID and returns the file at its
 * tiffUri. Both worker methods send results and failures through the delegate's main-thread
 * helpers.
 */
package io.gallero.sdk_wrapper.document.operations.tif

import android.net.Uri
import androidx.core.net.toFile
import io.gallero.sdk_wrapper.SBWrapper
import io.gallero.sdk_wrapper.document.SBDWrapper
import io.gallero.sdk_wrapper.exceptions.SBWrapperError
import io.gallero.sdk_wrapper.extensions.deserialize
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate.Companion.sendFailureOnMainThread
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate.Companion.sendResultOnMainThread
import io.gallero.sdk_wrapper.utils.SBStorageUtils
import org.json.JSONObject
import java.io.File
import java.util.UUID

object SBDTiff {

    @JvmStatic
    fun generateFromImages(argsAsJson: JSONObject, resultDelegate: SBResultDelegate) {
        // When the license lookup yields null, the elvis `return` leaves before runFunction is
        // called, so no work is queued.
        val licenseInfo = requireNotNull(SBDWrapper.getLicenseInfoOrReject(resultDelegate) ?: return)
        SBWrapper.runFunction(licenseInfo, resultDelegate) {
            parseAndGenerateTiff(
                argsAsJson,
                resultDelegate
            )
        }
    }

    @JvmStatic
    fun createFromDocument(paramsAsJson: JSONObject, resultDelegate: SBResultDelegate) {
        val licenseInfo = requireNotNull(SBDWrapper.getLicenseInfoOrReject(resultDelegate) ?: return)
        SBWrapper.runFunction(licenseInfo, resultDelegate) {
            submitTiffFromDocument(
                paramsAsJson,
                resultDelegate
            )
        }
    }

    private fun parseAndGenerateTiff(args: JSONObject, delegate: SBResultDelegate) {
        val params = args.deserialize(SBDWriteTiffArguments::class.java)
        // An empty image list throws here, inside runFunction, before anything is queued on the
        // pool.
        if (params.images.isEmpty()) throw SBWrapperError.NoImages()

        // From here on, errors reach the delegate through generateTiffFile's own onFailure, not
        // through runFunction.
        SBWrapper.threadPool.execute {
            // start generating tiff
            generateTiffFile(params, delegate)
        }
    }

    private fun submitTiffFromDocument(args: JSONObject, delegate: SBResultDelegate) {
        val params = args.deserialize(SBDTiffFromDocumentParams::class.java)
        SBWrapper.threadPool.execute {
            // start generating tiff from document
            generateTiffFromDocument(params, delegate)
        }
    }


    private fun generateTiffFile(
        params: SBDWriteTiffArguments,
        delegate: SBResultDelegate
    ) {
        // This is declared outside runCatching so onFailure can delete a partly written file.
        var filePath: File? = null
        runCatching {
            val tiffFile =
                File(SBStorageUtils.tiffFilesDirectory, "${UUID.randomUUID()}.tiff").also {
                    filePath = it
                }
            val tiffGenerator = SBDWrapper.getTiffGenerator()

            val imageRefs = params.images.map { it.imageRef }

            val generateResult = tiffGenerator.generateToFileFromImageRefs(
                imageRefs,
                tiffFile,
                params.tiffGeneratorParameters
            )

            // Image refs are closed before the result is checked, so they are released on success
            // and on failure. An error while closing is swallowed.
            runCatching { // release image refs
                params.images.forEach { it.imageRef.close() }
            }

            // Rethrows a generation failure so it reaches onFailure, which then deletes the file.
            generateResult.getOrThrow()

            delegate.sendResultOnMainThread(Uri.fromFile(tiffFile).toString())
        }.onFailure {
            delegate.sendFailureOnMainThread(it)
            // Deletion errors are ignored. filePath is null if the failure happened before the
            // File was built.
            runCatching { // delete file if it exists
                filePath?.delete()
            }
        }
    }

    private fun generateTiffFromDocument(
        params: SBDTiffFromDocumentParams,
        delegate: SBResultDelegate
    ) {
        runCatching {
            val documentApi = SBDWrapper.documentApi

            val document = documentApi.loadDocument(
                params.documentUuid
            ).getOrThrow()

            // Only a failure from this call is used. The output file is found through
            // document.tiffUri below.
            SBDWrapper.getTiffGenerator()
                .generateFromDocument(
                    document,
                    null,
                    params.tiffGeneratorParameters
                ).getOrThrow()

            // check that the tiff file was written
            val tiffFile = document.tiffUri.toFile()

            // Generation can report success without a file existing, so this turns that case into
            // TiffNotCreated carrying the UUID.
            if (!tiffFile.exists()) {
                throw SBWrapperError.TiffNotCreated(params.documentUuid)
            }

            delegate.sendResultOnMainThread(Uri.fromFile(tiffFile).toString())

        }.onFailure {
            // Unlike generateTiffFile, this does not clean up any file.
            delegate.sendFailureOnMainThread(it)
        }
    }
}
