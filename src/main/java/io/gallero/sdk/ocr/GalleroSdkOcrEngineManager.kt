/*
 * Runs OCR through native code and returns one Page per input image. Every recognize method turns
 * its input (legacy pages, document pages, file URIs or bitmaps) into ImageRefs. Each one ends in
 * recognizeFromImageRefs, which calls recognizeNative inside runDisposing. setOcrConfig and
 * recognizeFromImageRefs are synchronized on the instance, so a config change and its re-init
 * never interleave with a recognition run.
 */
package io.gallero.sdk.ocr

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import io.gallero.common.Result
import io.gallero.core.SelfDisposable
import io.gallero.sdk.docprocessing.Document
import io.gallero.sdk.entity.Language
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import io.gallero.sdk.persistence.page.PageFileType
import io.gallero.sdk.persistence.page.legacy.PageFileStorage
import java.io.File
import java.io.IOException

/**
 * OCR engine backed by native code that disposes its native resources when idle. The languages'
 * data is read from [languageDataPath].
 */
class GalleroSdkOcrEngineManager internal constructor(
    override val languageDataPath: File?,
    private val fileIOProcessor: FileIOProcessor,
    private val legacyPageFileStorage: PageFileStorage
) : SelfDisposable(), OcrEngineManager {

    private var ocrConfig = OcrEngineManager.OcrConfig()

    /**
     * Lists the languages whose "<lowercase name>.traineddata" file exists in languageDataPath;
     * for example, DEU needs deu.traineddata.
     */
    override val installedLanguages: Set<Language>
        get() = Language.entries.filter { File(languageDataPath, "${it.name.lowercase()}.traineddata").exists() }.toSet()

    @Synchronized
    override fun setOcrConfig(ocrConfig: OcrEngineManager.OcrConfig) {
        this.ocrConfig = ocrConfig.copy()
        // Re-initializes only when a native instance exists (the pointer is non-zero); otherwise
        // the new languages take effect at the next init.
        if (nativeImplPtr != 0L) init()
    }

    @Deprecated("Use recognizeFromDocument() instead")
    override fun recognizeFromPages(pages: List<io.gallero.sdk.persistence.page.legacy.Page>): Result<OcrResult> =
        recognizeFromUris(pages.map { legacyPageFileStorage.getImageURI(it.pageId, PageFileType.DOCUMENT) }, sourceFilesEncrypted = true)

    override fun recognizeFromDocument(document: Document): Result<OcrResult> =
        recognizeFromBitmaps(document.pages.map { it.documentImage })

    override fun recognizeFromUris(imageFileUris: List<Uri>, sourceFilesEncrypted: Boolean): Result<OcrResult> =
        recognizeFromBitmaps(imageFileUris.map {
            // Encrypted files are read through fileIOProcessor.readImage. Plain files are decoded
            // from the URI path, and a failed decode throws IOException rather than returning a
            // failure.
            if (sourceFilesEncrypted) fileIOProcessor.readImage(it)
            else BitmapFactory.decodeFile(it.path) ?: throw IOException("Can't decode image $it")
        })

    override fun recognizeFromBitmap(bitmap: Bitmap): Result<OcrResult> = recognizeFromBitmaps(listOf(bitmap))

    @Synchronized
    override fun recognizeFromImageRefs(images: List<ImageRef>): Result<OcrResult> = runDisposing {
        // The first image that fails returns its failure from runDisposing, so later images are
        // not recognized. The pages keep the input order.
        val pages = images.map { image ->
            when (val page = recognizeNative(image)) {
                is Result.Success -> page.data
                is Result.Failure -> return@runDisposing page
            }
        }
        Result.Success(OcrResult(pages))
    }

    private fun recognizeFromBitmaps(bitmaps: List<Bitmap>): Result<OcrResult> {
        val images = bitmaps.map { ImageRef.fromBitmap(it) }
        // The wrapping ImageRefs are closed after recognition, on success and on failure alike.
        return recognizeFromImageRefs(images).also { images.forEach { it.close() } }
    }

    /**
     * Languages are joined with '+', so [ENG, DEU] gives "eng+deu"; a null path is passed as an
     * empty string.
     */
    override fun init(): Result<Unit> =
        initNative(languageDataPath?.path ?: "", ocrConfig.languages.joinToString("+") { it.name.lowercase() })

    override external fun disposeNative()

    private external fun initNative(languageDataPath: String, languages: String): Result<Unit>

    private external fun recognizeNative(image: ImageRef): Result<Page>
}
