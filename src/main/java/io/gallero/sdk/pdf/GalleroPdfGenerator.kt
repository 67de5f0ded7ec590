/*
 * Builds PDF files from image URIs, `ImageRef` lists, legacy `Page` lists or a processed document,
 * and every build runs through `SimpleComposer`. Each public overload first creates a legacy
 * `Document` record holding an id, the name "<id>.pdf" and a page count, then hands off to a
 * private worker. That worker checks the `PDF_CREATION` license before composing anything.
 * Overloads without an output file ask `DocumentStoreStrategy` for a file built from a random UUID
 * and return that `File` on success. Overloads that take an output file return `Result<Unit>`. URI
 * input is split into content URIs, which are loaded lazily through the content resolver, and
 * other URIs, which are loaded lazily from their paths, and the two groups are merged back in
 * input order.
 */
package io.gallero.sdk.pdf

import android.content.Context
import android.net.Uri
import androidx.core.net.toFile
import androidx.core.net.toUri
import io.gallero.common.Result
import io.gallero.sap.SapManager
import io.gallero.sdk.docprocessing.compose.ImageRefsInput
import io.gallero.sdk.docprocessing.compose.PagesInput
import io.gallero.sdk.docprocessing.compose.SimpleComposer
import io.gallero.sdk.docprocessing.compose.UrisInput
import io.gallero.sdk.entity.Document
import io.gallero.sdk.image.BufferImageLoadOptions
import io.gallero.sdk.image.BufferLoadMode
import io.gallero.sdk.image.EncryptionMode
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.image.PathImageLoadOptions
import io.gallero.sdk.image.PathLoadMode
import io.gallero.sdk.licensing.Feature
import io.gallero.sdk.pdfgeneration.PdfConfiguration
import io.gallero.sdk.persistence.document.DocumentStoreStrategy
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import io.gallero.sdk.persistence.page.legacy.Page
import io.gallero.sdk.util.FileChooserUtils
import io.gallero.sdk.util.filterContentUrisAndConvertToImageRefs
import java.io.File
import java.util.UUID

internal class GalleroPdfGenerator(
    private val context: Context,
    private val fileIOProcessor: FileIOProcessor,
    private val documentStoreStrategy: DocumentStoreStrategy,
    private val simpleComposer: SimpleComposer,
    private val sapManager: SapManager
) : PdfGenerator {
    override fun generate(
        imageFileUris: List<Uri>,
        sourceFilesEncrypted: Boolean,
        pdfConfig: PdfConfiguration
    ): Result<File> =
        Document().apply {
            // Each call gets a new random UUID, so each generated PDF gets its own file from the
            // store. The page count is the number of input URIs, even if some of them are dropped
            // later.
            id = UUID.randomUUID().toString()
            name = "$id.pdf"
            this.pagesCount = imageFileUris.size
        }.let { document ->
            val documentFile = documentStoreStrategy.getDocumentFile(document.id, document.name)
            // The store's file is used as the output file. The file is returned only when
            // composition succeeds, and any failure is passed on unchanged.
            when (val generationResult = generate(imageFileUris, documentFile, document, sourceFilesEncrypted, pdfConfig)) {
                is Result.Success -> try {
                    Result.Success(documentFile)
                } catch (e: Throwable) {
                    Result.UnknownError(e.message ?: "Unknown error")
                }
                else -> generationResult as Result.Failure
            }
        }

    /**
     * Follows the same flow as the URI overload above, but takes `ImageRef`s that are already
     * built and has no encryption flag.
     */
    override fun generateFromImageRefs(
        images: List<ImageRef>,
        pdfConfig: PdfConfiguration
    ): Result<File> {
        return Document().apply {
            id = UUID.randomUUID().toString()
            name = "$id.pdf"
            this.pagesCount = images.size
        }.let { document ->
            val documentFile = documentStoreStrategy.getDocumentFile(document.id, document.name)
            // The `Document` built here only decides the file path. The overload called here
            // builds its own `Document` with another random id for the composer.
            when (val generationResult = generateFromImageRefs(images, documentFile, pdfConfig)) {
                is Result.Success -> try {
                    Result.Success(documentFile)
                } catch (e: Throwable) {
                    Result.UnknownError(e.message ?: "Unknown error")
                }
                else -> generationResult as Result.Failure
            }
        }
    }

    override fun generateFromImageRefs(
        images: List<ImageRef>,
        outputFile: File,
        pdfConfig: PdfConfiguration
    ): Result<Unit> {
        return Document().apply {
            id = UUID.randomUUID().toString()
            name = "$id.pdf"
            this.pagesCount = images.size
        }.let { document ->
            generateFromImageRefs(images, outputFile, document, pdfConfig)
        }
    }

    private fun generateFromImageRefs(
        images: List<ImageRef>,
        outputFile: File,
        document: Document,
        pdfConfig: PdfConfiguration
    ): Result<Unit> {
        // Without the `PDF_CREATION` license nothing is composed or written, and
        // `InvalidLicenseError` is returned.
        val isLicensed = sapManager.checkLicenseStatus(Feature.PDF_CREATION)
        if (!isLicensed) {
            return Result.InvalidLicenseError()
        }

        return simpleComposer.composeDocument(
            document, ImageRefsInput(images, pdfConfig, outputFile)
        )
    }

    /**
     * Writes to the caller's `outputFile` instead of a store file. The `Document` built here is
     * passed to the private worker together with the encryption flag.
     */
    override fun generate(
        imageFileUris: List<Uri>,
        outputFile: File,
        sourceFilesEncrypted: Boolean,
        pdfConfig: PdfConfiguration
    ): Result<Unit> {
        return Document().apply {
            id = UUID.randomUUID().toString()
            name = "$id.pdf"
            this.pagesCount = imageFileUris.size
        }.let { document ->
            generate(imageFileUris, outputFile, document, sourceFilesEncrypted, pdfConfig)
        }
    }

    private fun generate(
        imageFileUris: List<Uri>,
        outputFile: File,
        document: Document,
        sourceFilesEncrypted: Boolean,
        pdfConfig: PdfConfiguration
    ): Result<Unit> {
        // The license is checked before any URI is resolved, so an unlicensed call never touches
        // the content resolver.
        val isLicensed = sapManager.checkLicenseStatus(Feature.PDF_CREATION)
        if (!isLicensed) {
            return Result.InvalidLicenseError()
        }

        // Any `Throwable` raised while converting, composing or closing images is turned into
        // `IoError` with the exception's message.
        return try {
            // In order to reduce the number of places where we handle uri's we currently filter all content uris and convert them to ImageRef
            val imageRefResult = context.contentResolver.filterContentUrisAndConvertToImageRefs(imageFileUris, BufferImageLoadOptions(loadMode = BufferLoadMode.LAZY))

            // A failure while converting content URIs stops the whole build and is returned as it
            // is.
            if (imageRefResult is Result.Failure) {
                return imageRefResult
            }

            val contentResolverLoadedImages = imageRefResult.getOrNull()

            // This branch runs when there are no content URIs or none of them produced an image.
            // Only the non-content URIs are composed, each resolved to a file path through
            // `FileChooserUtils`, and any URI whose path cannot be resolved is dropped.
            if (contentResolverLoadedImages.isNullOrEmpty()) {
                // Handle the case when no images were found
                simpleComposer.composeDocument(
                    document,
                    UrisInput(
                        imageFileUris.filterNot { uri ->
                            uri.scheme.equals("content", ignoreCase = false)
                        }.mapNotNull { uri ->
                            FileChooserUtils.getPath(context, uri, fileIOProcessor)?.toUri()
                        },
                        sourceFilesEncrypted,
                        pdfConfig,
                        outputFile
                    )
                )
            } else {
                // Handle the case when images were found
                val nonContentUriImages = imageFileUris.filterNot { uri ->
                    uri.scheme.equals("content", ignoreCase = false)
                }.mapNotNull {
                    // URIs with a null path are dropped here. This matches the `uri.path != null`
                    // check in the merge below, so the non-content iterator holds exactly one
                    // image for each URI that takes that branch.
                    it.path
                }.map {
                    // Lazy loading delays reading each file until the composer needs it. Encrypted
                    // files are read through the storage's decrypter, others as they are.
                    ImageRef.fromPath(it, PathImageLoadOptions(loadMode = PathLoadMode.LAZY, encryptionMode = if (sourceFilesEncrypted) EncryptionMode.AUTO else EncryptionMode.DISABLED))
                }

                // Content and non-content images are merged back in the order of the input URIs.
                val nonContentIterator = nonContentUriImages.iterator()
                val contentIterator = contentResolverLoadedImages.iterator()
                val uncheckedImages = imageFileUris.mapNotNull { uri ->
                    when {
                        // The comparison is case sensitive, so only a lowercase "content" scheme
                        // counts, and a null scheme counts as non-content. The n-th content URI
                        // takes the n-th converted image. Content URIs left over once the
                        // converted images run out are skipped.
                        uri.scheme.equals("content", ignoreCase = false) ->
                            if (contentIterator.hasNext()) contentIterator.next() else null
                        uri.path != null -> nonContentIterator.next()
                        else -> null
                    }
                }

                val result = try {
                    // This goes through the public `ImageRef` overload, so composition uses a
                    // `Document` with a new random id, not the `document` passed in here. The
                    // license is also checked a second time.
                    generateFromImageRefs(uncheckedImages.toList(), outputFile, pdfConfig)
                } catch (e: Throwable) {
                    // When generation throws, every image is closed before the error is rethrown.
                    // Any errors from closing are attached to it as suppressed exceptions, and the
                    // outer catch turns the error into `IoError`.
                    uncheckedImages.forEach { image ->
                        try {
                            image.close()
                        } catch (closeError: Throwable) {
                            e.addSuppressed(closeError)
                        }
                    }
                    throw e
                }
                // Failures while closing the images after a successful generation are ignored
                uncheckedImages.forEach { image ->
                    try {
                        // The images are closed only after composition returns, because they are
                        // loaded lazily and the composer may still be reading them until then.
                        image.close()
                    } catch (closeError: Throwable) {
                    }
                }
                result
            }
        } catch (e: Throwable) {
            Result.IoError(e.message ?: "IO error")
        }
    }

    /**
     * Follows the same store-file flow as the URI overload, but works on legacy pages.
     */
    @Deprecated("Use generateFromDocument() instead")
    override fun generate(pages: List<Page>, pdfConfig: PdfConfiguration): Result<File> {
        return Document().apply {
            id = UUID.randomUUID().toString()
            name = "$id.pdf"
            this.pagesCount = pages.size
        }.let { document ->
            val documentFile = documentStoreStrategy.getDocumentFile(document.id, document.name)
            when (val generationResult = generate(pages, documentFile, document, pdfConfig)) {
                is Result.Success -> try {
                    Result.Success(documentFile)
                } catch (e: Throwable) {
                    Result.UnknownError(e.message ?: "Unknown error")
                }
                else -> generationResult as Result.Failure
            }
        }
    }

    @Deprecated("Use generateFromDocument() instead")
    override fun generate(
        pages: List<Page>,
        outputFile: File,
        pdfConfig: PdfConfiguration
    ): Result<Unit> {
        return Document().apply {
            id = UUID.randomUUID().toString()
            name = "$id.pdf"
            this.pagesCount = pages.size
        }.let { document ->
            generate(pages, outputFile, document, pdfConfig)
        }
    }

    private fun generate(
        pages: List<Page>,
        outputFile: File,
        document: Document,
        pdfConfig: PdfConfiguration
    ): Result<Unit> {
        // The license is checked first. The page list is then copied with `toList`, so the
        // composer gets a list it cannot see changed afterwards.
        val isLicensed = sapManager.checkLicenseStatus(Feature.PDF_CREATION)
        if (!isLicensed) {
            return Result.InvalidLicenseError()
        }

        return simpleComposer.composeDocument(
            document, PagesInput(pages.toList(), pdfConfig, outputFile)
        )
    }

    /**
     * The legacy record reuses the document's `uuid` and `pageCount` instead of a random id. The
     * PDF is written to the document's own `pdfUri`, and `toFile` throws
     * `IllegalArgumentException` if that URI does not have the file scheme.
     */
    override fun generate(
        document: io.gallero.sdk.docprocessing.Document,
        pdfConfig: PdfConfiguration
    ): Result<Unit> {
        return Document().apply {
            id = document.uuid
            name = "$id.pdf"
            pagesCount = document.pageCount
        }.let { legacyDocument ->
            generate(document, document.pdfUri.toFile(), legacyDocument, pdfConfig)
        }
    }

    override fun generate(
        document: io.gallero.sdk.docprocessing.Document,
        outputFile: File,
        pdfConfig: PdfConfiguration
    ): Result<Unit> {
        return Document().apply {
            id = document.uuid
            name = "$id.pdf"
            pagesCount = document.pageCount
        }.let { legacyDocument ->
            generate(
                document, outputFile, legacyDocument, pdfConfig
            )
        }
    }

    /**
     * Unlike the URI path above, no license failure can be caught here as an exception. An
     * exception thrown by `composeDocument` propagates to the caller.
     */
    private fun generate(
        sourceDocument: io.gallero.sdk.docprocessing.Document,
        outputFile: File,
        legacyDocument: Document,
        pdfConfig: PdfConfiguration
    ): Result<Unit> {
        val isLicensed = sapManager.checkLicenseStatus(Feature.PDF_CREATION)
        if (!isLicensed) {
            return Result.InvalidLicenseError()
        }

        // Each page contributes its `documentFileUri`, in page order, as the source image for one
        // PDF page.
        val sourceImageUris = sourceDocument.pages.map {
            it.documentFileUri
        }
        // Whether the sources are encrypted comes from the file processor's current setting, not
        // from the caller.
        val isEncrypted = fileIOProcessor.useEncryption
        return simpleComposer.composeDocument(
            legacyDocument, UrisInput(
                sourceImageUris, isEncrypted, pdfConfig, outputFile
            )
        )
    }

}
