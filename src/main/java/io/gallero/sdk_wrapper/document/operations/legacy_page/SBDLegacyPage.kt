/*
 * Runs legacy page operations for the wrapper: quality analysis, setting a page's document image,
 * removing one or all pages, and listing or re-serializing stored pages. Each delegate-based entry
 * point checks the license first, then hands a block to SBWrapper.runFunction. Most of those
 * blocks deserialize the JSON arguments and queue a worker on SBWrapper.threadPool. The worker
 * uses SBDWrapper.legacyPageFileStorage or the document quality analyzer, and reports through the
 * SBResultDelegate main-thread helpers. Those workers catch any Throwable and send it as a
 * failure. refreshImageUris and getAllStoredPages do their work without queuing a worker.
 */
package io.gallero.sdk_wrapper.document.operations.legacy_page

import android.net.Uri
import androidx.core.net.toFile
import io.gallero.sdk.documentqualityanalyzer.DocumentQualityAnalyzerConfiguration
import io.gallero.sdk.documentqualityanalyzer.DocumentQualityAnalyzerResult
import io.gallero.sdk.persistence.page.PageFileType
import io.gallero.sdk.persistence.page.legacy.Page
import io.gallero.sdk_wrapper.SBWrapper
import io.gallero.sdk_wrapper.document.SBDWrapper
import io.gallero.sdk_wrapper.document.extensions.withHash
import io.gallero.sdk_wrapper.exceptions.SBWrapperError
import io.gallero.sdk_wrapper.extensions.deserialize
import io.gallero.sdk_wrapper.extensions.getStringOrDefault
import io.gallero.sdk_wrapper.extensions.toImageRef
import io.gallero.sdk_wrapper.extensions.toJSONObject
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import kotlin.math.max

object SBDLegacyPage {

    @JvmStatic
    fun analyzePageQuality(argsAsJson: JSONObject, resultDelegate: SBResultDelegate) {
        // A null license info ends the call here and nothing is scheduled; every delegate-based
        // entry point in this object starts with the same guard.
        val licenseInfo = SBDWrapper.getLicenseInfoOrReject(resultDelegate) ?: return
        SBWrapper.runFunction(licenseInfo, resultDelegate) {
            scheduleAnalyzePageQuality(argsAsJson, resultDelegate)
        }
    }

    @JvmStatic
    fun setDocumentImage(argsAsJson: JSONObject, resultDelegate: SBResultDelegate) {
        val licenseInfo = SBDWrapper.getLicenseInfoOrReject(resultDelegate) ?: return
        SBWrapper.runFunction(licenseInfo, resultDelegate) {
            scheduleSetDocumentImage(argsAsJson, resultDelegate)
        }
    }

    @JvmStatic
    fun removePage(paramsAsJSON: JSONObject, resultDelegate: SBResultDelegate) {
        val licenseInfo = SBDWrapper.getLicenseInfoOrReject(resultDelegate) ?: return
        SBWrapper.runFunction(licenseInfo, resultDelegate) {
            scheduleRemovePage(paramsAsJSON, resultDelegate)
        }
    }

    @JvmStatic
    fun removeAllPages(resultDelegate: SBResultDelegate) {
        val licenseInfo = SBDWrapper.getLicenseInfoOrReject(resultDelegate) ?: return
        SBWrapper.runFunction(licenseInfo, resultDelegate) {
            scheduleRemoveAllPages(resultDelegate)
        }
    }

    @JvmStatic
    fun refreshImageUris(argsAsJson: JSONObject, resultDelegate: SBResultDelegate) {
        val licenseInfo = SBDWrapper.getLicenseInfoOrReject(resultDelegate) ?: return
        SBWrapper.runFunction(licenseInfo, resultDelegate) {
            refreshPageImageUris(argsAsJson, resultDelegate)
        }
    }

    /**
     * Pairs each stored page id with an image URI taken from the page's JSON form, built by
     * serializing a Page for that id with Gson.
     */
    @Throws(IOException::class, JSONException::class)
    fun getAllStoredPages(): List<Pair<String, Uri>> {
        val licenseInfo = SBDWrapper.getLicenseInfoOrReject(null)
        // No delegate is passed, so a missing or invalid license yields an empty list rather than
        // a rejection sent anywhere.
        if (licenseInfo != null && licenseInfo.isValid) {
            return SBDWrapper.legacyPageFileStorage.storedPages.map { id ->
                val pageInFileStorage = SBWrapper.gson.toJSONObject(Page(id))
                // The document preview URI is preferred and the original preview URI is the
                // fallback; a missing fallback field does not fail when a document preview exists.
                val imageUri = pageInFileStorage.getStringOrDefault(
                    "documentPreviewImageFileUri",
                    pageInFileStorage.optString("originalPreviewImageFileUri", null)
                )
                Pair(id, Uri.parse(imageUri!!))
            }
        }
        return listOf()
    }

    /**
     * Deserializes the given pages and serializes each one back through Gson, returning them as a
     * JSON array in input order; an empty list returns an empty array.
     */
    private fun refreshPageImageUris(json: JSONObject, delegate: SBResultDelegate) {
        val params = json.deserialize(SBDLegacyPageRefreshImageUrisArguments::class.java)
        val resultJson = JSONArray()
        for (page in params.pages) {
            resultJson.put(SBWrapper.gson.toJSONObject(page))
        }
        SBResultDelegate.sendResultOnMainThread(delegate, resultJson)
    }


    /**
     * Argument parsing happens before queuing, so malformed JSON throws here rather than inside
     * the worker.
     */
    private fun scheduleSetDocumentImage(json: JSONObject, delegate: SBResultDelegate) {
        val params = json.deserialize(SBDSetDocumentImageArgs::class.java)
        SBWrapper.threadPool.execute {
            applyDocumentImage(params, delegate)
        }
    }

    /**
     * Writes the bitmap as the page's DOCUMENT image, then returns the caller's page JSON with
     * both document URIs overwritten.
     */
    private fun applyDocumentImage(args: SBDSetDocumentImageArgs, delegate: SBResultDelegate) {
        try {
            val pageFileStorage = SBDWrapper.legacyPageFileStorage
            // The first read of the lazy imageAsBitmap decodes the file here, on the worker
            // thread, so decode errors reach the catch below.
            pageFileStorage.setImageForId(
                args.imageAsBitmap, args.page.pageId, PageFileType.DOCUMENT
            )
            // The URIs are read only after the write, so they refer to the stored image; any
            // existing values under these keys are replaced.
            args.pageAsJson.put("documentImageFileUri",
                SBDWrapper.legacyPageFileStorage
                    .getImageURI(args.page.pageId, PageFileType.DOCUMENT)
                    .withHash())
            args.pageAsJson.put("documentPreviewImageFileUri",
                SBDWrapper.legacyPageFileStorage
                    .getPreviewImageURI(args.page.pageId, PageFileType.DOCUMENT)
                    .withHash())
            // Recycled only after the store write and both URI lookups, and the bitmap must not be
            // touched after this line.
            args.imageAsBitmap.recycle()
            SBResultDelegate.sendResultOnMainThread(delegate, args.pageAsJson)
        } catch (ex: Throwable) {
            SBResultDelegate.sendFailureOnMainThread(delegate, ex)
        }
    }

    private fun scheduleAnalyzePageQuality(json: JSONObject, delegate: SBResultDelegate) {
        val params = json.deserialize(SBDAnalyzePageQualityArgs::class.java)
        SBWrapper.threadPool.execute {
            analyzePage(params, delegate)
        }
    }

    private fun analyzePage(params: SBDAnalyzePageQualityArgs, delegate: SBResultDelegate) {
        try {
            val pageFileStorage = SBDWrapper.legacyPageFileStorage
            // Takes the DOCUMENT image if its file exists, otherwise the ORIGINAL image if that
            // file exists; with neither present the call fails with NoImageForLegacyPage.
            val imageFileUri = pageFileStorage.getImageURI(params.page.pageId, PageFileType.DOCUMENT)
                ?.takeIf { it.toFile().exists() }
                ?: pageFileStorage.getImageURI(params.page.pageId, PageFileType.ORIGINAL)
                    .takeIf { it.toFile().exists() }
                ?: throw SBWrapperError.NoImageForLegacyPage("analyzePageQuality", params.page.pageId)
            val analyzer = SBDWrapper.documentQualityAnalyzer
            params.imageSizeLimit?.let {
                // The larger side becomes the limit, for example width 800 and height 1200 give
                // maxImageSize 1200; without imageSizeLimit no configuration is set here.
                val config = DocumentQualityAnalyzerConfiguration(maxImageSize = max(it.width, it.height))

                // A failed configuration result throws, so analysis never runs and the catch
                // reports the failure.
                analyzer.setConfiguration(config).getOrThrow()
            }
            val inputImage = imageFileUri.toImageRef()
            // Both the input image and the analyzer result are closed after the JSON is sent,
            // including when sending throws.
            inputImage.use {
                analyzer.run(it).getOrThrow().use { quality: DocumentQualityAnalyzerResult ->
                    SBResultDelegate.sendResultOnMainThread(delegate, quality.toJson())
                }
            }
        } catch (ex: Throwable) {
            SBResultDelegate.sendFailureOnMainThread(delegate, ex)
        }
    }

    private fun scheduleRemovePage(json: JSONObject, delegate: SBResultDelegate) {
        val params = json.deserialize(SBDRemoveLegacyPageParams::class.java)
        SBWrapper.threadPool.execute {
            removeLegacyPage(params, delegate)
        }
    }

    private fun scheduleRemoveAllPages(delegate: SBResultDelegate) {
        SBWrapper.threadPool.execute {
            removeAllLegacy(delegate)
        }
    }

    private fun removeLegacyPage(params: SBDRemoveLegacyPageParams, delegate: SBResultDelegate) {
        try {
            // A false return from storage is reported as a failure message naming the page id,
            // separate from thrown errors.
            val success = SBDWrapper.legacyPageFileStorage.remove(params.page.pageId)
            if (success) {
                SBResultDelegate.sendSuccessOnMainThread(delegate)
            } else {
                SBResultDelegate.sendFailureOnMainThread(delegate, "Cannot remove page with id: ${params.page.pageId}")
            }
        } catch (ex: Throwable) {
            SBResultDelegate.sendFailureOnMainThread(delegate, ex)
        }
    }

    private fun removeAllLegacy(delegate: SBResultDelegate) {
        try {
            // A false return is reported as a failure message; thrown errors go through the catch
            // instead.
            val success = SBDWrapper.legacyPageFileStorage.removeAll()
            if (success) {
                SBResultDelegate.sendSuccessOnMainThread(delegate)
            } else {
                SBResultDelegate.sendFailureOnMainThread(delegate, "Cannot remove all legacy pages")
            }
        } catch (ex: Throwable) {
            SBResultDelegate.sendFailureOnMainThread(delegate, ex)
        }
    }
}
