package io.gallero.sdk_wrapper.document.operations.document

import android.graphics.PointF
import io.gallero.sdk.docprocessing.Page
import io.gallero.sdk.documentscanner.DocumentDetectionStatus
import io.gallero.sdk.documentscanner.DocumentStraighteningParameters
import io.gallero.sdk.imageprocessing.ParametricFilter
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.pdf.PdfImagesExtractor
import io.gallero.sdk.ui_v2.document.DocConstants
import io.gallero.sdk.util.PolygonHelper
import io.gallero.sdk.util.toDocument
import io.gallero.sdk_wrapper.SBWrapper
import io.gallero.sdk_wrapper.document.SBDWrapper
import io.gallero.sdk_wrapper.exceptions.SBWrapperError
import io.gallero.sdk_wrapper.extensions.deserialize
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate
import kotlin.jvm.JvmStatic
import org.json.JSONArray
import org.json.JSONObject

/**
 * Every public entry point follows the same path: license check, then runFunction, then
 * deserialization on the calling thread, then a run* method on SBWrapper.threadPool. Each run*
 * method catches Throwable, so once work is queued the delegate gets exactly one result or failure
 * callback, posted on the main thread.
 */
object SBDDocument {

    private fun runAddPages(params: SBDAddPagesOnDocumentParams, delegate: SBResultDelegate) {
        try {
            val document = SBDWrapper.documentApi.loadDocument(params.documentUuid).getOrThrow()
            // With an insertion index, image k goes to position index + k, so the batch keeps its
            // input order. For example, index 2 with three images fills positions 2, 3 and 4.
            // Without an index, each image is appended in order.
            params.images.forEachIndexed { index, imageInput ->
                // 1. Always attach raw image
                imageInput.imageRef.use { imageRef ->
                    val page = (params.options.index?.let { i -> document.insertPage(imageRef, i + index).getOrThrow() }
                        ?: document.addPage(imageRef).getOrThrow())

                    // If processPage throws, the loop stops and the failure callback fires. Pages
                    // added earlier in this loop are not removed here.
                    processPage(page, params.options.documentDetection,
                        params.options.straighteningParameters,
                        params.options.filters)
                }
            }
            // Sent once, after every image has been added and processed, so the caller sees the
            // whole batch or a failure.
            SBResultDelegate.sendResultOnMainThread(delegate, document.toJson())
        } catch (e: Throwable) {
            SBResultDelegate.sendFailureOnMainThread(delegate, e)
        }
    }

    private fun runClone(params: SBDCloneDocumentParams, delegate: SBResultDelegate) {
        try {
            val document = SBDWrapper.documentApi.loadDocument(params.documentUuid).getOrThrow()
            // The result is the clone's JSON, not the source document's.
            val clonedDoc = document.clone().getOrThrow()
            SBResultDelegate.sendResultOnMainThread(delegate, clonedDoc.toJson())
        } catch (e: Throwable) {
            SBResultDelegate.sendFailureOnMainThread(delegate, e)
        }
    }

    private fun runCreateFromImages(params: SBDCreateDocumentFromImagesParams, delegate: SBResultDelegate) {
        try {
            // The size limit comes from options here. The legacy path reads it from the top level
            // of its params.
            val document = SBDWrapper.documentApi.createDocument(params.options.documentImageSizeLimit).getOrThrow()
            params.images.forEach { imageInput ->
                // 1. Always attach raw image
                imageInput.imageRef.use { imageRef ->
                    val page = document.addPage(imageRef).getOrThrow()

                   // Pages are always appended here, so page order matches the order of
                   // params.images.
                   processPage(page, params.options.documentDetection,
                       params.options.straighteningParameters,
                       params.options.filters)
                }
            }
            SBResultDelegate.sendResultOnMainThread(delegate, document.toJson())
        } catch (e: Throwable) {
            SBResultDelegate.sendFailureOnMainThread(delegate, e)
        }
    }

    private fun runCreateFromLegacyPages(params: SBDDocumentFromLegacyPagesParams, delegate: SBResultDelegate) {
        try {
            // The empty or missing pages case is rejected in scheduleCreateFromLegacyPages before
            // this runs.
            val document = toDocument(
                params.pages,
                SBDWrapper.galleroSDK,
                params.documentImageSizeLimit
            ).getOrThrow()
            SBResultDelegate.sendResultOnMainThread(delegate, document.toJson())
        } catch (e: Throwable) {
            SBResultDelegate.sendFailureOnMainThread(delegate, e)
        }
    }

    private fun runCreateFromPdf(params: SBDCreateDocumentFromPdfParams, delegate: SBResultDelegate) {
        try {
            val document = SBDWrapper.documentApi.createDocument(params.options.documentImageSizeLimit).getOrThrow()
            // Each extracted image becomes a page as it arrives. An exception from addPage or
            // processPage inside the callback ends extraction and reaches the catch below.
            SBDWrapper.getPdfImagesExtractor().extract(params.pdfFile, object : PdfImagesExtractor.PdfImageExtractingCallback {
                override fun process(extractedImage: ImageRef): Boolean {
                    // use closes each extracted ImageRef after its page is processed, even when
                    // processing throws.
                    extractedImage.use { imageRef ->
                        val page = document.addPage(imageRef).getOrThrow()
                        processPage(page, params.options.documentDetection,
                            params.options.straighteningParameters,
                            params.options.filters)
                    }
                    // Returns true for every image. Nothing here stops extraction early.
                    return true
                }
            }).getOrThrow()
            SBResultDelegate.sendResultOnMainThread(delegate, document.toJson())
        } catch (e: Throwable) {
            SBResultDelegate.sendFailureOnMainThread(delegate, e)
        } finally {
            // Runs on success and on failure, after the callback has already been posted, so the
            // temporary PDF never outlives the call.
            params.deleteTmpPdfFile()
        }
    }

    private fun runDelete(params: SBDDeleteDocumentParams, delegate: SBResultDelegate) {
        try {
            SBDWrapper.documentApi.deleteDocument(params.documentUuid).getOrThrow()
            SBResultDelegate.sendSuccessOnMainThread(delegate)
        } catch (e: Throwable) {
            SBResultDelegate.sendFailureOnMainThread(delegate, e)
        }
    }

    private fun runDeleteAll(delegate: SBResultDelegate) {
        try {
            SBDWrapper.documentApi.deleteAllDocuments().getOrThrow()
            SBResultDelegate.sendSuccessOnMainThread(delegate)
        } catch (e: Throwable) {
            SBResultDelegate.sendFailureOnMainThread(delegate, e)
        }
    }

    private fun runExists(params: SBDDocumentExistParams, delegate: SBResultDelegate) {
        try {
            val exists = SBDWrapper.documentApi.isDocumentExist(params.documentUuid).getOrThrow()
            SBResultDelegate.sendResultOnMainThread(delegate, exists)
        } catch (e: Throwable) {
            SBResultDelegate.sendFailureOnMainThread(delegate, e)
        }
    }

    private fun runLoad(params: SBDLoadDocumentParams, delegate: SBResultDelegate) {
        try {
            val result = SBDWrapper.documentApi.loadDocument(params.documentUuid).getOrThrow()
            SBResultDelegate.sendResultOnMainThread(delegate, result.toJson())
        } catch (e: Throwable) {
            SBResultDelegate.sendFailureOnMainThread(delegate, e)
        }
    }

    private fun runModifyPage(params: SBDModifyPageParams, delegate: SBResultDelegate) {
        try {
            val document = SBDWrapper.documentApi.loadDocument(params.documentUuid).getOrThrow()
            // An unknown page id is reported as InvalidPageID through the failure callback, not as
            // a null page.
            val page = document.pageWithId(params.pageUuid) ?: throw SBWrapperError.InvalidPageID(params.pageUuid)
            // Unlike processPage, this passes rotation and uses the caller's polygon as given. No
            // detection runs here.
            page.apply(params.options.rotation, params.options.polygon, params.options.filters,
                params.options.straighteningParameters).getOrThrow()
            SBResultDelegate.sendResultOnMainThread(delegate, document.toJson())
        } catch (e: Throwable) {
            SBResultDelegate.sendFailureOnMainThread(delegate, e)
        }
    }

    private fun runMovePage(params: SBDMovePageParams, delegate: SBResultDelegate) {
        try {
            val document = SBDWrapper.documentApi.loadDocument(params.documentUuid).getOrThrow()
            // movePage returns a plain Boolean, not a Result. A false value is turned into an
            // exception below so it goes through the same failure path as other errors.
            val success = document.movePage(params.fromIndex, params.toIndex)
            if (success) {
                SBResultDelegate.sendResultOnMainThread(delegate, document.toJson())
            } else {
                // Thrown inside the try, so it ends up in sendFailureOnMainThread with both
                // indices attached.
                throw SBWrapperError.FailedToMovePage(params.fromIndex, params.toIndex)
            }
        } catch (e: Throwable) {
            SBResultDelegate.sendFailureOnMainThread(delegate, e)
        }
    }

    private fun runRemoveAllPages(params: SBDRemoveAllPagesFromDocumentParams, delegate: SBResultDelegate) {
        try {
            val document = SBDWrapper.documentApi.loadDocument(params.documentUuid).getOrThrow()
            // The returned JSON shows the same document with zero pages. The document itself is
            // not deleted.
            document.removeAllPages().getOrThrow()
            SBResultDelegate.sendResultOnMainThread(delegate, document.toJson())
        } catch (e: Throwable) {
            SBResultDelegate.sendFailureOnMainThread(delegate, e)
        }
    }

    private fun runRemovePages(params: SBDRemovePagesParams, delegate: SBResultDelegate) {
        try {
            val document = SBDWrapper.documentApi.loadDocument(params.documentUuid).getOrThrow()
            // Pages are removed one at a time. The first failure stops the loop, and removals that
            // already ran are not undone here. A duplicated id is attempted twice. An empty list
            // returns the document unchanged.
            for (pageId in params.pageUuids) {
                document.removePage(pageId).getOrThrow()
            }
            SBResultDelegate.sendResultOnMainThread(delegate, document.toJson())
        } catch (e: Throwable) {
            SBResultDelegate.sendFailureOnMainThread(delegate, e)
        }
    }

    private fun runStoredIds(delegate: SBResultDelegate) {
        try {
            val documentUuids = SBDWrapper.documentApi.storedDocumentIds().getOrThrow()
            // The draft document is internal and not reported as a stored document
            val filteredUuids = documentUuids.filter { it != DocConstants.DRAFT_DOCUMENT_UUID }
            // The callback receives a JSON array of strings. It is empty when only the draft
            // document exists.
            SBResultDelegate.sendResultOnMainThread(delegate, JSONArray(filteredUuids))
        } catch (e: Throwable) {
            SBResultDelegate.sendFailureOnMainThread(delegate, e)
        }
    }

    private fun scheduleAddPages(paramsAsJSON: JSONObject, resultDelegate: SBResultDelegate) {
        // Deserialization runs on the caller's thread, so malformed JSON fails before anything is
        // queued.
        paramsAsJSON.deserialize(SBDAddPagesOnDocumentParams::class.java).run {
            SBWrapper.threadPool.execute { runAddPages(this, resultDelegate) }
        }
    }

    private fun scheduleClone(paramsAsJSON: JSONObject, resultDelegate: SBResultDelegate) {
        paramsAsJSON.deserialize(SBDCloneDocumentParams::class.java).run {
            SBWrapper.threadPool.execute { runClone(this, resultDelegate) }
        }
    }

    private fun scheduleCreateFromImages(paramsAsJSON: JSONObject, resultDelegate: SBResultDelegate) {
        paramsAsJSON.deserialize(SBDCreateDocumentFromImagesParams::class.java).run {
            SBWrapper.threadPool.execute {
                runCreateFromImages(this, resultDelegate)
            }
        }
    }

    private fun scheduleCreateFromLegacyPages(paramsAsJSON: JSONObject, resultDelegate: SBResultDelegate) {
        paramsAsJSON.deserialize(SBDDocumentFromLegacyPagesParams::class.java).run {
            // Null and empty page lists are both rejected on the caller's thread, inside
            // runFunction, before any work is queued.
            if (pages.isNullOrEmpty()) {
                throw SBWrapperError.LegacyPagesNotFound()
            }

            SBWrapper.threadPool.execute { runCreateFromLegacyPages(this, resultDelegate) }
        }
    }

    private fun scheduleCreateFromPdf(paramsAsJSON: JSONObject, resultDelegate: SBResultDelegate) {
        paramsAsJSON.deserialize(SBDCreateDocumentFromPdfParams::class.java).run {
            SBWrapper.threadPool.execute { runCreateFromPdf(this, resultDelegate) }
        }
    }

    private fun scheduleDelete(paramsAsJSON: JSONObject, resultDelegate: SBResultDelegate) {
        paramsAsJSON.deserialize(SBDDeleteDocumentParams::class.java).run {
            SBWrapper.threadPool.execute { runDelete(this, resultDelegate) }
        }
    }

    private fun scheduleDeleteAll(resultDelegate: SBResultDelegate) {
        // Takes no params, so nothing is deserialized before queuing.
        SBWrapper.threadPool.execute { runDeleteAll(resultDelegate) }
    }

    private fun scheduleExists(paramsAsJSON: JSONObject, resultDelegate: SBResultDelegate) {
        paramsAsJSON.deserialize(SBDDocumentExistParams::class.java).run {
            SBWrapper.threadPool.execute { runExists(this, resultDelegate) }
        }
    }

    private fun scheduleLoad(paramsAsJSON: JSONObject, resultDelegate: SBResultDelegate) {
        paramsAsJSON.deserialize(SBDLoadDocumentParams::class.java).run {
            SBWrapper.threadPool.execute { runLoad(this, resultDelegate) }
        }
    }

    private fun scheduleModifyPage(paramsAsJSON: JSONObject, resultDelegate: SBResultDelegate) {
        paramsAsJSON.deserialize(SBDModifyPageParams::class.java).run {
            SBWrapper.threadPool.execute { runModifyPage(this, resultDelegate) }
        }
    }

    private fun scheduleMovePage(paramsAsJSON: JSONObject, resultDelegate: SBResultDelegate) {
        paramsAsJSON.deserialize(SBDMovePageParams::class.java).run {
            SBWrapper.threadPool.execute { runMovePage(this, resultDelegate) }
        }
    }

    private fun scheduleRemoveAllPages(paramsAsJSON: JSONObject, resultDelegate: SBResultDelegate) {
        paramsAsJSON.deserialize(SBDRemoveAllPagesFromDocumentParams::class.java).run {
            SBWrapper.threadPool.execute { runRemoveAllPages(this, resultDelegate) }
        }
    }

    private fun scheduleRemovePages(paramsAsJSON: JSONObject, resultDelegate: SBResultDelegate) {
        paramsAsJSON.deserialize(SBDRemovePagesParams::class.java).run {
            SBWrapper.threadPool.execute { runRemovePages(this, resultDelegate) }
        }
    }

    private fun scheduleStoredIds(resultDelegate: SBResultDelegate) {
        SBWrapper.threadPool.execute { runStoredIds(resultDelegate) }
    }

    /**
     * Applies a series of Gallero SDK operations to a single [Page].
     *
     * Steps performed:
     * 1. Runs document detection if [documentDetection] is true. Updates polygon if document is detected.
     * 2. Applies the detected polygon, otherwise takes the entire page
     * 3. Applies document filters using [filters]
     * 4. Applies document straightening using [straighteningParameters]
     */

    private fun processPage(
        page: Page, documentDetection: Boolean,
        straighteningParameters: DocumentStraighteningParameters?, filters: List<ParametricFilter>?
    ) {

        // 2. Apply Polygon
        var polygon: List<PointF> = PolygonHelper.getFullPolygon()

        // Detection is skipped when the flag is false or the page has no original image. In both
        // cases the full-page polygon is applied.
        if (documentDetection) {
            // use closes the original image reference after detection.
            page.originalImageRef?.use { ref ->
                SBDWrapper.documentScanner.run(ref).getOrNull()?.let { result ->
                    page.documentDetectionStatus = result.status

                    // The status is recorded even when nothing is detected. Only a detected result
                    // replaces the full polygon.
                    if (result.status != DocumentDetectionStatus.ERROR_NOTHING_DETECTED) {
                        polygon = result.pointsNormalized
                    }
                }
            }
        }

        // Always runs, with or without detection, so filters and straightening are applied to
        // every new page. Rotation is left at its default. getOrThrow sends any failure to the
        // caller's catch.
        page.apply(newPolygon = polygon, newFilters = filters, newStraighteningParameters = straighteningParameters).getOrThrow()

    }

    /**
     * Adds multiple pages to an existing document identified by UUID.
     *
     * @param paramsAsJson JSONObject containing parameters for adding pages:
     *  - the ID of the document to which pages will be added
     *  - the images to be added as pages
     *  - options including an optional insertion index, document detection,
     *    straightening parameters and filters
     * @param resultDelegate SBResultDelegate that receives the updated document asynchronously
     */
    @JvmStatic
    fun addPages(paramsAsJson: JSONObject, resultDelegate: SBResultDelegate) {
        // A null license info returns early and nothing is queued. The same guard opens every
        // public method below.
        val licenseInfo = SBDWrapper.getLicenseInfoOrReject(resultDelegate) ?: return
        SBWrapper.runFunction(licenseInfo, resultDelegate) { scheduleAddPages(paramsAsJson, resultDelegate) }
    }

    /**
     * Clones an existing document identified by UUID.
     *
     * @param paramsAsJSON JSONObject containing the ID of the document to clone
     * @param resultDelegate SBResultDelegate that receives the cloned document asynchronously
     */
    @JvmStatic
    fun clone(paramsAsJSON: JSONObject, resultDelegate: SBResultDelegate) {
        val licenseInfo = SBDWrapper.getLicenseInfoOrReject(resultDelegate) ?: return
        SBWrapper.runFunction(licenseInfo, resultDelegate) { scheduleClone(paramsAsJSON, resultDelegate) }
    }

    /**
     * Creates a new document from provided images.
     *
     * @param paramsAsJson JSONObject containing creation parameters:
     *  - the images to include in the document
     *  - options including the image size limit, document detection,
     *    straightening parameters and filters
     * @param resultDelegate SBResultDelegate that receives the created document asynchronously
     */
    @JvmStatic
    fun createFromImages(paramsAsJson: JSONObject, resultDelegate: SBResultDelegate) {
        val licenseInfo = SBDWrapper.getLicenseInfoOrReject(resultDelegate) ?: return
        SBWrapper.runFunction(licenseInfo, resultDelegate) {
            scheduleCreateFromImages(paramsAsJson, resultDelegate)
        }
    }

    /**
     * Creates a document from legacy page data.
     *
     * @param paramsAsJson JSONObject containing the legacy pages to include in the document
     *  and the document image size limit
     * @param resultDelegate SBResultDelegate that receives the created document asynchronously
     */
    @JvmStatic
    fun createFromLegacyPages(paramsAsJson: JSONObject, resultDelegate: SBResultDelegate) {
        val licenseInfo = SBDWrapper.getLicenseInfoOrReject(resultDelegate) ?: return
        SBWrapper.runFunction(licenseInfo, resultDelegate) {
            scheduleCreateFromLegacyPages(paramsAsJson, resultDelegate)
        }
    }

    /**
     * Creates a document from a PDF file.
     *
     * @param paramsAsJson JSONObject containing the PDF file and options including the image size limit,
     *  document detection, straightening parameters and filters
     * @param resultDelegate SBResultDelegate that receives the document with images extracted from the PDF
     */
    @JvmStatic
    fun createFromPDF(paramsAsJson: JSONObject, resultDelegate: SBResultDelegate) {
        val licenseInfo = SBDWrapper.getLicenseInfoOrReject(resultDelegate) ?: return
        SBWrapper.runFunction(licenseInfo, resultDelegate) { scheduleCreateFromPdf(paramsAsJson, resultDelegate) }
    }

    /**
     * Deletes a document identified by UUID.
     *
     * @param paramsAsJSON JSONObject containing the ID of the document to delete
     * @param resultDelegate SBResultDelegate that is notified of success asynchronously
     */
    @JvmStatic
    fun delete(paramsAsJSON: JSONObject, resultDelegate: SBResultDelegate) {
        val licenseInfo = SBDWrapper.getLicenseInfoOrReject(resultDelegate) ?: return
        SBWrapper.runFunction(licenseInfo, resultDelegate) { scheduleDelete(paramsAsJSON, resultDelegate) }
    }

    /**
     * Deletes all stored documents.
     *
     * @param resultDelegate SBResultDelegate that is notified of success asynchronously
     */
    @JvmStatic
    fun deleteAll(resultDelegate: SBResultDelegate) {
        val licenseInfo = SBDWrapper.getLicenseInfoOrReject(resultDelegate) ?: return
        SBWrapper.runFunction(licenseInfo, resultDelegate) { scheduleDeleteAll(resultDelegate) }
    }

    /**
     * Checks if a document exists with the given UUID.
     *
     * @param paramsAsJSON JSONObject containing the ID of the document to check
     * @param resultDelegate SBResultDelegate that receives a Boolean indicating whether the document exists
     */
    @JvmStatic
    fun exists(paramsAsJSON: JSONObject, resultDelegate: SBResultDelegate) {
        val licenseInfo = SBDWrapper.getLicenseInfoOrReject(resultDelegate) ?: return
        SBWrapper.runFunction(licenseInfo, resultDelegate) { scheduleExists(paramsAsJSON, resultDelegate) }
    }

    /**
     * Loads an existing document by UUID.
     *
     * @param paramsAsJSON JSONObject containing the ID of the document to load
     * @param resultDelegate SBResultDelegate that receives the loaded document asynchronously
     */
    @JvmStatic
    fun load(paramsAsJSON: JSONObject, resultDelegate: SBResultDelegate) {
        val licenseInfo = SBDWrapper.getLicenseInfoOrReject(resultDelegate) ?: return
        SBWrapper.runFunction(licenseInfo, resultDelegate) { scheduleLoad(paramsAsJSON, resultDelegate) }
    }

    /**
     * Modifies a specific page in a document.
     *
     * @param paramsAsJson JSONObject containing modification parameters:
     *  - the ID of the document containing the page
     *  - the ID of the page to modify
     *  - options including rotation, polygon, filters and straightening parameters
     * @param resultDelegate SBResultDelegate that receives the updated document asynchronously
     */
    @JvmStatic
    fun modifyPage(paramsAsJson: JSONObject, resultDelegate: SBResultDelegate) {
        val licenseInfo = SBDWrapper.getLicenseInfoOrReject(resultDelegate) ?: return
        SBWrapper.runFunction(licenseInfo, resultDelegate) { scheduleModifyPage(paramsAsJson, resultDelegate) }
    }

    /**
     * Moves a page from one position to another within a document.
     *
     * @param paramsAsJson JSONObject containing move parameters:
     *  - the ID of the document containing the page
     *  - the current index of the page
     *  - the destination index for the page
     * @param resultDelegate SBResultDelegate that receives the updated document asynchronously
     */
    @JvmStatic
    fun movePage(paramsAsJson: JSONObject, resultDelegate: SBResultDelegate) {
        val licenseInfo = SBDWrapper.getLicenseInfoOrReject(resultDelegate) ?: return
        SBWrapper.runFunction(licenseInfo, resultDelegate) { scheduleMovePage(paramsAsJson, resultDelegate) }
    }

    /**
     * Removes all pages from an existing document.
     *
     * @param paramsAsJson JSONObject containing the ID of the document to clean
     * @param resultDelegate SBResultDelegate that receives the document without pages asynchronously
     */
    @JvmStatic
    fun removeAllPages(paramsAsJson: JSONObject, resultDelegate: SBResultDelegate) {
        val licenseInfo = SBDWrapper.getLicenseInfoOrReject(resultDelegate) ?: return
        SBWrapper.runFunction(licenseInfo, resultDelegate) {
            scheduleRemoveAllPages(paramsAsJson, resultDelegate)
        }
    }

    /**
     * Removes multiple pages from a document.
     *
     * @param paramsAsJson JSONObject containing removal parameters:
     *  - the ID of the target document
     *  - the IDs of the pages to remove
     * @param resultDelegate SBResultDelegate that receives the updated document asynchronously
     */
    @JvmStatic
    fun removePages(paramsAsJson: JSONObject, resultDelegate: SBResultDelegate) {
        val licenseInfo = SBDWrapper.getLicenseInfoOrReject(resultDelegate) ?: return
        SBWrapper.runFunction(licenseInfo, resultDelegate) {
            scheduleRemovePages(paramsAsJson, resultDelegate)
        }
    }

    /**
     * Retrieves UUIDs of all stored documents.
     *
     * @param resultDelegate SBResultDelegate that receives an array of document UUIDs asynchronously
     */
    @JvmStatic
    fun storedIDs(resultDelegate: SBResultDelegate) {
        val licenseInfo = SBDWrapper.getLicenseInfoOrReject(resultDelegate) ?: return
        SBWrapper.runFunction(licenseInfo, resultDelegate) { scheduleStoredIds(resultDelegate) }
    }
}
