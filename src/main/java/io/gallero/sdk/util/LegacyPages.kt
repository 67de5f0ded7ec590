/*
 * Converts legacy pages into a new document. For each page, the original image is added as a page
 * and the detection status is copied. A stored document image, when its file exists, fills both
 * the unfiltered and the filtered document slots. Any failure along the way deletes the half-built
 * document and returns a failure instead.
 */
package io.gallero.sdk.util

import io.gallero.common.Result
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.docprocessing.Document
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.persistence.page.PageFileType
import io.gallero.sdk.persistence.page.legacy.Page
import java.io.File

/**
 * Makes a new document of the legacy [pages]: each page's original image becomes a page, with the
 * legacy page's document image as its document images and its detection status.
 */
fun toDocument(pages: List<Page>, galleroSDK: GalleroSDK, documentImageSizeLimit: Int = Document.DEFAULT_DOCUMENT_IMAGE_SIZE_LIMIT): Result<Document> {
    val document = when (val result = galleroSDK.documentApi.createDocument(documentImageSizeLimit)) {
        is Result.Success -> result.data
        is Result.Failure -> return result
    }
    val legacyStorage = galleroSDK.legacyPageFileStorage
    val pageFileStorage = GalleroSDK.sdkComponent.pageFileStorage()
    return try {
        pages.forEach { legacyPage ->
            val page = ImageRef.fromPath(legacyStorage.getImageURI(legacyPage.pageId, PageFileType.ORIGINAL).path!!).use {
                // getOrThrow turns a failed addPage into a thrown Result.Failure that is caught
                // below; use closes the source image once it is added.
                document.addPage(it).getOrThrow()
            }
            val documentImage = legacyStorage.getImageURI(legacyPage.pageId, PageFileType.DOCUMENT).path!!
            if (File(documentImage).exists()) ImageRef.fromPath(documentImage).use { image ->
                listOf(PageFileType.UNFILTERED_DOCUMENT, PageFileType.DOCUMENT).forEach {
                    pageFileStorage.setImageForId(image, page.uuid, document.uuid, it, true)
                }
            }
            page.documentDetectionStatus = legacyPage.detectionStatus
        }
        Result.Success(document)
    } catch (failure: Result.Failure) {
        // The partly filled document is deleted. A Result.Failure is returned unchanged, while
        // other exceptions below become an IoError carrying their message.
        document.delete()
        failure
    } catch (e: Exception) {
        document.delete()
        Result.IoError(e.message ?: "IO error")
    }
}
