package io.gallero.sdk_wrapper.exceptions

import org.json.JSONObject

/**
 * An error the wrapper reports to its caller. A Throwable from the SDK is wrapped with its own
 * message; the nested cases are the wrapper's own errors.
 */
open class SBWrapperError(message: String, cause: Throwable? = null) : Exception(message, cause) {

    constructor(ex: Throwable) : this(ex.message ?: ex.javaClass.simpleName, ex)

    /** The error's kind: the class of the wrapped Throwable, or of the wrapper's own case. */
    val code: String
        get() = (if (this::class == SBWrapperError::class) cause ?: this else this).javaClass.simpleName

    fun toJson(): JSONObject = JSONObject().put("code", code).put("message", message)

    class ResultError(message: String) : SBWrapperError(message)
    class ImageProcessingFailed(operation: String) : SBWrapperError("Image processing failed: $operation")
    class NoImageForLegacyPage(operation: String, pageId: String) :
        SBWrapperError("$operation: no image for legacy page $pageId")
    class InvalidPageID(pageId: String) : SBWrapperError("Invalid page ID: $pageId")
    class FailedToMovePage(fromIndex: Int, toIndex: Int) :
        SBWrapperError("Failed to move page from $fromIndex to $toIndex")
    class LegacyPagesNotFound : SBWrapperError("No legacy pages were given")
    class NoImages : SBWrapperError("No images were given")
    class TiffNotCreated(documentUuid: String) : SBWrapperError("TIFF not created for document $documentUuid")
    class OcrEngineConfigurationEmptyLanguages : SBWrapperError("The OCR engine needs at least one language")
}
