/*
 * Wires the SDK's services from one dependency-injection component, which the companion object
 * holds for every instance in the process. The constructor decides whether to build that
 * component. After that, every factory method and property reads the component at call time, so a
 * later rebuild reaches earlier instances too. The PDF generator and the draft processor each get
 * a new DocumentStoreStrategy over the component's document storage, and their composer shares it.
 * License info comes from SapSingleton, not from the component.
 */
package io.gallero.sdk

import android.app.Application
import android.content.Context
import io.gallero.common.Result
import io.gallero.sdk.blob.BlobFactory
import io.gallero.sdk.blob.BlobManager
import io.gallero.sdk.di.DaggerSdkComponent
import io.gallero.sdk.di.SdkComponent
import io.gallero.sdk.di.SdkModule
import io.gallero.sdk.di.SdkStorageModule
import io.gallero.sdk.docprocessing.DefaultPdfPagesExtractor
import io.gallero.sdk.docprocessing.DocumentApi
import io.gallero.sdk.docprocessing.PdfPagesExtractor
import io.gallero.sdk.docprocessing.DefaultDraftDocumentProcessor
import io.gallero.sdk.docprocessing.DocumentProcessorMonitor
import io.gallero.sdk.docprocessing.DraftDocumentProcessor
import io.gallero.sdk.docprocessing.compose.ComposerFactory
import io.gallero.sdk.docprocessing.compose.SimpleComposer
import io.gallero.sdk.documentscanner.DocumentScanner
import io.gallero.sdk.documentscanner.GalleroSdkDocumentScanner
import io.gallero.sdk.pdf.DefaultPdfImagesExtractor
import io.gallero.sdk.pdf.GalleroPdfGenerator
import io.gallero.sdk.pdf.PdfGenerator
import io.gallero.sdk.persistence.document.DocumentStoreStrategy
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import io.gallero.sdk.persistence.page.legacy.PageFileStorage
import io.gallero.sdk.tiffgeneration.GalleroTiffGenerator
import io.gallero.sdk.tiffgeneration.TiffGenerator
import io.gallero.sdk.docprocessing.draft.DocumentDraftExtractor
import io.gallero.sdk.documentscanner.DocumentScannerConfiguration
import io.gallero.sdk.licensing.LicenseInfo
import io.gallero.sdk.mrz.GalleroSdkMrzParser
import io.gallero.sdk.mrz.MrzParser
import io.gallero.sdk.mrz.MrzParserConfiguration
import io.gallero.sdk.mrz.MrzScanner
import io.gallero.sdk.mrz.MrzScannerConfiguration
import io.gallero.sdk.ocr.GalleroSdkOcrEngineManager
import io.gallero.sdk.ocr.OcrEngineManager
import io.gallero.sdk.ocr.intelligence.OcrSettings
import io.gallero.sdk.pdf.PdfImagesExtractor
import io.gallero.sdk.pdf.PdfImagesExtractorSettings
import io.gallero.sdk.security.SapSingleton
import java.io.File

/**
 * The SDK's entry point. Built with a Configuration (as GalleroSDKInitializer does) it builds the
 * process-wide component; built with a Context alone it uses that component, or one with the
 * default configuration when none was built yet.
 */
open class GalleroSDK @JvmOverloads constructor(context: Context, configuration: Configuration? = null) : LicensableSdk {

    /**
     * Null paths and a null draft extractor leave the choice to the modules. The other fields are
     * built with defaults. The whole object goes to SdkModule; only sdkFilesDirectory's path goes
     * to SdkStorageModule.
     */
    class Configuration(
        val ocrBlobsDirPath: String? = null,
        val sdkFilesDirectory: File? = null,
        val documentDraftExtractor: DocumentDraftExtractor? = null,
        val ocrSettings: OcrSettings = OcrSettings.Builder().build(),
        val pdfImagesExtractorSettings: PdfImagesExtractorSettings = PdfImagesExtractorSettings(PdfImagesExtractor.Type.ANDROID_PDF_WRITER),
        val documentScannerConfiguration: DocumentScannerConfiguration = DocumentScannerConfiguration(),
    )

    companion object {
        /**
         * As a lateinit, reading this before any GalleroSDK has been constructed throws
         * UninitializedPropertyAccessException. Only the init block below writes it.
         */
        internal lateinit var sdkComponent: SdkComponent
            private set

        private val hasComponent get() = ::sdkComponent.isInitialized
    }

    init {
        // A configuration always rebuilds the component. Without one, only the first construction
        // builds it. For example, GalleroSDK(ctx) twice builds once, and a later GalleroSDK(ctx,
        // cfg) replaces that build for all instances.
        if (configuration != null || !hasComponent) {
            // Throws ClassCastException if the application context is not an Application.
            val application = context.applicationContext as Application
            // With no configuration, SdkModule gets Configuration() defaults and the storage
            // module gets a null path.
            sdkComponent = DaggerSdkComponent.builder()
                .sdkModule(SdkModule(application, configuration ?: Configuration()))
                .sdkStorageModule(SdkStorageModule(application, configuration?.sdkFilesDirectory?.path))
                .build()
        }
    }

    override val licenseInfo: LicenseInfo
        get() = SapSingleton.getInstance().licenseInfo

    fun createBlobManager(): BlobManager = sdkComponent.blobManager()

    fun createBlobFactory(): BlobFactory = sdkComponent.blobFactory()

    fun fileIOProcessor(): FileIOProcessor = sdkComponent.fileIOProcessor()

    /** The documents stored by the SDK. */
    val documentApi: DocumentApi
        get() = sdkComponent.documentApi()

    /** The legacy pages stored by the SDK. */
    val legacyPageFileStorage: PageFileStorage
        get() = sdkComponent.legacyPageFileStorage()

    /** A document scanner with the configuration the SDK was initialized with. */
    fun createDocumentScanner(): Result<DocumentScanner> = sdkComponent.documentScannerFactory().create()

    /**
     * Builds the scanner straight from the given configuration and skips the component's factory,
     * unlike the overload above.
     */
    fun createDocumentScanner(configuration: DocumentScannerConfiguration): Result<DocumentScanner> =
        GalleroSdkDocumentScanner.create(configuration)

    /**
     * The one strategy is passed to both the composer and the generator, so they work on the same
     * store.
     */
    fun createPdfGenerator(): PdfGenerator {
        val documentStoreStrategy = DocumentStoreStrategy(sdkComponent.documentStorage())
        return GalleroPdfGenerator(
            sdkComponent.provideContext(), fileIOProcessor(), documentStoreStrategy,
            SimpleComposer(fileIOProcessor(), documentStoreStrategy, legacyPageFileStorage), sdkComponent.sapManager()
        )
    }

    /**
     * Uses the same wiring as createPdfGenerator. Here the composer goes through a
     * ComposerFactory, and a monitor also watches the strategy.
     */
    internal fun createDraftDocumentProcessor(): DraftDocumentProcessor {
        val documentStoreStrategy = DocumentStoreStrategy(sdkComponent.documentStorage())
        return DefaultDraftDocumentProcessor(
            documentStoreStrategy,
            ComposerFactory(SimpleComposer(fileIOProcessor(), documentStoreStrategy, legacyPageFileStorage)),
            DocumentProcessorMonitor(documentStoreStrategy)
        )
    }

    fun createTiffGenerator(): TiffGenerator = GalleroTiffGenerator(fileIOProcessor())

    fun createPdfImagesExtractor(): PdfImagesExtractor = DefaultPdfImagesExtractor()

    fun createPdfPagesExtractor(): PdfPagesExtractor = DefaultPdfPagesExtractor(legacyPageFileStorage)

    /** An OCR engine reading the language data fetched among the OCR blobs. */
    fun createOcrEngineManager(): OcrEngineManager =
        GalleroSdkOcrEngineManager(File(sdkComponent.blobManager().blobsDirectory, "ocr"), fileIOProcessor(), legacyPageFileStorage)

    /**
     * Goes through the component's factory, whereas createMrzParser calls
     * GalleroSdkMrzParser.create directly.
     */
    fun createMrzScanner(configuration: MrzScannerConfiguration = MrzScannerConfiguration()): Result<MrzScanner> =
        sdkComponent.mrzScannerFactory().create(configuration)

    fun createMrzParser(configuration: MrzParserConfiguration = MrzParserConfiguration()): Result<MrzParser> =
        GalleroSdkMrzParser.create(configuration)
}
