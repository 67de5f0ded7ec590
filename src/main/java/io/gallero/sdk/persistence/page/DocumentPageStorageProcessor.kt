/*
 * Writes a new page to disk from a byte array, a `Uri`, a `Bitmap` or an `ImageRef`, and returns a
 * `PageData` that points at the page's files. The byte-array overload decodes into the `Bitmap`
 * path, and the `Uri` overload wraps the path in an `ImageRef`. Both core paths pick a fresh UUID
 * page id, create its directory, rotate and scale as configured, and save the original image. Only
 * the `Bitmap` path can also write the document, unfiltered-document and preview images. Every
 * result reports `ERROR_NOTHING_DETECTED` with the full polygon, because no detection runs here.
 */
package io.gallero.sdk.persistence.page

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import io.gallero.page.PageData
import io.gallero.page.PageImageSource
import io.gallero.sdk.documentscanner.DocumentDetectionStatus
import io.gallero.sdk.image.EncryptionMode
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.image.PathImageLoadOptions
import io.gallero.sdk.imagemanipulation.GalleroSdkImageManipulator
import io.gallero.sdk.persistence.fileio.ImageFileIOProcessor
import io.gallero.sdk.util.ImageUtils
import io.gallero.sdk.util.PolygonHelper
import io.gallero.sdk.util.bitmap.BitmapUtils
import java.io.IOException
import java.util.UUID
import kotlin.math.max

class DocumentPageStorageProcessor(
    private val pageStorage: DocumentPageStorage,
    val pageStorageSettings: PageStorageSettings,
    imageFileIOProcessor: ImageFileIOProcessor
) : PageStorageProcessor(pageStorageSettings, imageFileIOProcessor) {

    internal fun createPage(srcImage: ByteArray, configuration: PageStorageProcessor.Configuration, documentId: String): PageData {
        val options = BitmapFactory.Options()
        // `decodeByteArray` returns null for undecodable bytes, so the `!!` turns that into a
        // `NullPointerException`; the decoded bitmap belongs to this method and is recycled once
        // the page is written.
        val bitmap = BitmapFactory.decodeByteArray(srcImage, 0, srcImage.size, options)!!
        return createPage(bitmap, configuration, documentId).also {
            bitmap.recycle()
        }
    }

    internal fun createPage(srcImageUri: Uri, configuration: PageStorageProcessor.Configuration, documentId: String): PageData {
        // Only the `Uri` path component is used, with a null path falling back to an empty string;
        // the image is read without encryption and closed after the page is built.
        val imageRef = ImageRef.fromPath(
            srcImageUri.path ?: "",
            PathImageLoadOptions(encryptionMode = EncryptionMode.DISABLED)
        )
        return createPage(imageRef, configuration, documentId).also {
            imageRef.close()
        }
    }

    internal fun createPage(srcImage: Bitmap, configuration: PageStorageProcessor.Configuration, documentId: String): PageData {
        var orientedImage: Bitmap? = srcImage

        // A random id gives every call a new page directory, so existing pages are never
        // overwritten.
        val pageId = UUID.randomUUID().toString()

        val pageDir = pageStorage.getPageDir(pageId, documentId)
        // `mkdirs` also creates missing parents such as the document's "pages" folder; an existing
        // directory short-circuits the call.
        val folderCreated = pageDir.exists() || pageDir.mkdirs()
        if (!folderCreated) throw IOException("Couldn't create dir")

        // Only positive orientations rotate, so zero and negative values skip rotation, and
        // scaling runs only when `imageScale` differs from 1.
        if (configuration.imageOrientation > 0 || configuration.imageScale != 1f) {
            // Rotate and scale the image as configured:
            val matrix = Matrix()
                .apply {
                    if (configuration.imageOrientation > 0) {
                        // Rotates about the image centre; `postScale` then scales after the
                        // rotation, and `createBitmap` with filter false samples without bilinear
                        // smoothing.
                        setRotate(
                            configuration.imageOrientation.toFloat(),
                            srcImage.width / 2f,
                            srcImage.height / 2f
                        )
                    }
                    if (configuration.imageScale != 1f) {
                        postScale(configuration.imageScale, configuration.imageScale)
                    }
                }

            orientedImage = Bitmap.createBitmap(
                srcImage,
                0, 0, srcImage.width, srcImage.height,
                matrix,
                false
            )
        }

        val originalImageFile = pageStorage.getOriginalImage(pageId, documentId)
        saveBitmapTo(originalImageFile, orientedImage!!)

        if (configuration.createDocument && orientedImage != null) {
            // Limits apply only when both dimensions are finite: an `Int.MAX_VALUE` in either one
            // keeps the oriented image at full size.
            val documentImage = if (configuration.documentImageSizeLimit.height != Int.MAX_VALUE &&
                configuration.documentImageSizeLimit.width != Int.MAX_VALUE
            ) BitmapUtils.scaleIfNeeded(
                orientedImage,
                configuration.documentImageSizeLimit.width,
                configuration.documentImageSizeLimit.height
            ) else orientedImage

            val documentImageFile = pageStorage.getDocumentImage(pageId, documentId)
            saveBitmapTo(documentImageFile, documentImage)

            val unfilteredDocumentImageFile = pageStorage.getUnfilteredDocumentImage(pageId, documentId)
            // The unfiltered copy starts as the same pixels as the document image.
            saveBitmapTo(unfilteredDocumentImageFile, documentImage)

            if (configuration.createPreview) {
                // Scales the longer side to `previewTargetMax`; for a target of 300 and a 1200x900
                // image the factor is 0.25, giving 300x225. Images smaller than the target are
                // scaled up, and `toInt` truncates fractional sizes.
                val previewScale = pageStorageSettings.previewTargetMax.toDouble() /
                        Math.max(documentImage.height, documentImage.width)

                val documentImagePreview =
                    Bitmap.createScaledBitmap(
                        documentImage,
                        (documentImage.width * previewScale).toInt(),
                        (documentImage.height * previewScale).toInt(),
                        false
                    )
                val documentImagePreviewFile = pageStorage.getDocumentImagePreview(pageId, documentId)
                saveBitmapTo(documentImagePreviewFile, documentImagePreview)

                // Identity checks keep the caller's `srcImage` unrecycled even when a helper
                // returned that same bitmap.
                if (documentImagePreview !== srcImage) {
                    documentImagePreview.recycle()
                }
            }
            if (documentImage !== srcImage) {
                documentImage.recycle()
            }
            if (orientedImage !== srcImage) {
                orientedImage?.recycle()
            }
        }
        // The caller keeps ownership of `srcImage`; only a rotated or scaled copy made here is
        // released.
        if (orientedImage !== srcImage) {
            orientedImage?.recycle()
        }

        // The document, unfiltered and preview paths are returned whether or not those files were
        // written in this call.
        return PageData(
            originalImageURI = pageStorage.getOriginalImage(
                pageId,
                documentId
            ).absolutePath,
            documentImageURI = pageStorage.getDocumentImage(
                pageId,
                documentId
            ).absolutePath,
            unfilteredDocumentImageURI = pageStorage.getUnfilteredDocumentImage(
                pageId,
                documentId
            ).absolutePath,
            documentImagePreviewURI = pageStorage.getDocumentImagePreview(
                pageId,
                documentId
            ).absolutePath,
            source = configuration.pageImageSource,
            uuid = pageId,
            documentDetectionStatus = DocumentDetectionStatus.ERROR_NOTHING_DETECTED,
            polygon = PolygonHelper.getFullPolygon()
        )
    }

    /**
     * The `ImageRef` path writes only the original image, even when the configuration asks for a
     * document or preview.
     */
    internal fun createPage(srcImage: ImageRef, configuration: PageStorageProcessor.Configuration, documentId: String): PageData {
        var orientedImage: ImageRef? = srcImage

        val pageId = UUID.randomUUID().toString()

        val pageDir = pageStorage.getPageDir(pageId, documentId)
        val folderCreated = pageDir.exists() || pageDir.mkdirs()
        if (!folderCreated) throw IOException("Couldn't create dir")

        if (configuration.imageOrientation > 0 || configuration.imageScale != 1f) {
            // Dimensions are read from the source before rotation; a 90-degree turn swaps width
            // and height, so the longest side used for resizing stays the same.
            val srcImageInfo = srcImage.info().getOrNull()
                ?: throw IllegalStateException("ImageRef info is null, cannot process image.")
            val imageManipulator = GalleroSdkImageManipulator.create()
            if (configuration.imageOrientation > 0) {
                // If rotation fails (`getOrNull` gives null), the unrotated image is kept; on
                // success the source is closed because the rotated image replaces it.
                orientedImage = imageManipulator
                    .rotate(orientedImage!!, ImageUtils.toImageRotation(configuration.imageOrientation))
                    .getOrNull()?.also {
                        srcImage.close()
                    } ?: orientedImage
            }
            if (configuration.imageScale != 1f) {
                // For a 4000x3000 image at scale 0.5, `maxSize` is 4000 and `resize` receives
                // 2000.
                val maxSize = max(srcImageInfo.width, srcImageInfo.height)
                orientedImage = imageManipulator
                    .resize(orientedImage!!, (maxSize * configuration.imageScale).toInt())
                    .getOrNull()?.also {
                        // This runs before the assignment, so it closes the image being replaced,
                        // not the resized result; a failed resize keeps the previous image.
                        orientedImage!!.close()
                    } ?: orientedImage
            }
        }

        val originalImageFile = pageStorage.getOriginalImage(pageId, documentId)
        saveImageRefTo(originalImageFile, orientedImage!!)
        // Closes only an image derived here; an untouched `srcImage` stays open for the caller to
        // close.
        if (orientedImage !== srcImage) {
            orientedImage?.close()
        }

        return PageData(
            originalImageURI = pageStorage.getOriginalImage(
                pageId,
                documentId
            ).absolutePath,
            documentImageURI = pageStorage.getDocumentImage(
                pageId,
                documentId
            ).absolutePath,
            unfilteredDocumentImageURI = pageStorage.getUnfilteredDocumentImage(
                pageId,
                documentId
            ).absolutePath,
            documentImagePreviewURI = pageStorage.getDocumentImagePreview(
                pageId,
                documentId
            ).absolutePath,
            source = configuration.pageImageSource,
            uuid = pageId,
            documentDetectionStatus = DocumentDetectionStatus.ERROR_NOTHING_DETECTED,
            polygon = PolygonHelper.getFullPolygon()
        )
    }
}
