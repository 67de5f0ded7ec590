/*
 * Collects SDK options through chained setter calls, then initialize() applies them in a fixed
 * order: logger, native libraries, license manager, GalleroSDK construction, background blob
 * preparation, TensorFlow setup, performance hints and image-storage hooks. Most setters only
 * store a value, but useFileEncryption and usePageStorageSettings push settings into
 * SdkStorageModule at once, and sdkFilesDirectory touches the file system when called. The
 * initialized flag and a single worker thread live in the companion, so every instance shares
 * them. Blob fetching and cleanup, and optional GPU precompiling, are queued on that one thread
 * and never run in parallel.
 */
package io.gallero.sdk

import android.app.Application
import android.content.Context
import android.os.Build
import android.os.PerformanceHintManager
import android.util.Log
import io.gallero.common.util.NativeLogger
import io.gallero.common.util.PerformanceHintSessionAdapter
import io.gallero.common.util.TensorFlowUtils
import io.gallero.sap.IGalleroSDKLicenseErrorHandler
import io.gallero.sdk.blob.BlobFactory
import io.gallero.sdk.blob.BlobManager
import io.gallero.sdk.blob.BlobType
import io.gallero.sdk.di.SdkStorageModule
import io.gallero.sdk.docprocessing.draft.DocumentDraftExtractor
import io.gallero.sdk.documentscanner.DocumentScannerConfiguration
import io.gallero.sdk.documentscanner.DocumentScannerEngineMode
import io.gallero.sdk.entity.Blob
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.licensing.LicenseInfo
import io.gallero.sdk.ocr.intelligence.OcrSettings
import io.gallero.sdk.pdf.PdfImagesExtractor
import io.gallero.sdk.pdf.PdfImagesExtractorSettings
import io.gallero.sdk.persistence.FileStorageSettings
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import io.gallero.sdk.persistence.page.PageStorageSettings
import io.gallero.sdk.security.SapSingleton
import io.gallero.sdk.util.log.DebugLog
import io.gallero.sdk.util.log.Logger
import io.gallero.sdk.util.log.LoggerProvider
import io.gallero.sdk.util.log.StubLogger
import java.io.File
import java.io.IOException
import java.util.concurrent.Executors
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch

class GalleroSDKInitializer: SdkInitializer, GalleroSdkInitializerCommonApi<GalleroSDKInitializer> {

    /**
     * Stays null unless license() is called; it is passed as is to the license manager in
     * initialize().
     */
    private var license: String? = null
    companion object : Initializable {
        /**
         * Lives in the companion, so it is shared across instances; it is set to true in
         * initialize() and never reset here.
         */
        private var initialized = false
        /**
         * A single worker thread, so coroutines launched on it run one at a time in the order they
         * were queued.
         */
        private val singleThreadDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()

        @JvmStatic
        override fun isInitialized(): Boolean = initialized
    }

    /**
     * When non-null, it takes precedence over useLog in initialize(); otherwise initialize()
     * chooses DebugLog or StubLogger.
     */
    var logger: Logger? = null
    private var licenseErrorHandler: IGalleroSDKLicenseErrorHandler? = null
    private var sdkFilesDirectory: File? = null
    private var ocrBlobsPath: String? = null

    var useLog: Boolean = false
    private var enableNativeLogging: Boolean = false
    private var prepareOCRLanguagesBlobs = false
    private var precompileGpuMlModels = false
    private var enablePerformanceHintApi = true

    var precompilingGpuMlModelsCallback: (() -> Unit)? = null

    /**
     * Both acceleration flags default to true and are handed to TensorFlowUtils.prepareTensorFlow
     * in initialize().
     */
    private var allowXnnpackAcceleration = true
    private var allowGpuAcceleration = true
    private var documentDraftExtractor: DocumentDraftExtractor? = null
    /**
     * Wrapped into a DocumentScannerConfiguration when GalleroSDK is built.
     */
    private var documentScannerEngineMode: DocumentScannerEngineMode = DocumentScannerEngineMode.ML
    private var ocrSettings: OcrSettings = OcrSettings.Builder().build()
    /**
     * pdfImagesExtractorType() changes only the type through copy, so other values in these
     * settings are kept.
     */
    private var pdfImagesExtractorSettings: PdfImagesExtractorSettings =
        PdfImagesExtractorSettings(PdfImagesExtractor.Type.ANDROID_PDF_WRITER)
    /**
     * Encryption is off by default; useFileEncryption() replaces the whole object.
     */
    private var fileStorageSettings: FileStorageSettings =
        FileStorageSettings.Builder()
            .useFileEncryption(false)
            .build()

    /**
     * MainScope would default to the main thread, but both launches below pass
     * singleThreadDispatcher, so work runs on the worker thread.
     */
    private val mainScope = MainScope()


    /**
     * System.loadLibrary throws UnsatisfiedLinkError if a library is missing, which aborts
     * initialize() before initialized is set.
     */
    private fun loadNativeLibraries() {
        System.loadLibrary("tflite")
        System.loadLibrary("scanbotsdk")
    }

    /**
     * launch returns at once, so initialize() does not wait for any blob to be fetched or deleted.
     */
    private fun prepareBlobs(galleroSDK: GalleroSDK) {
        mainScope.launch(singleThreadDispatcher) {
            PrepareBlobsTask(galleroSDK).prepareBlobs()
        }
    }

    /**
     * TensorFlow setup runs synchronously on the caller's thread. Only the GPU precompile is
     * deferred, and it is queued after the blob task, so it starts once that task is done.
     */
    private fun prepareTensorFlow(application: Application) {
        TensorFlowUtils.prepareTensorFlow(allowXnnpackAcceleration, allowGpuAcceleration)
        if (precompileGpuMlModels) {
            mainScope.launch(singleThreadDispatcher) {
                PrecompileGpuMlModelsTask(application, this@GalleroSDKInitializer).precompile()
            }
        }

    }

    override fun initialize(application: Application): LicenseInfo {

        // An explicit logger wins; otherwise useLog decides. For example, withLogging(true) with
        // no logger() call gives a DebugLog.
        val logger: Logger = logger ?: if (useLog) {
            DebugLog(application)
        } else {
            StubLogger()
        }
        LoggerProvider.setLogger(logger)
        loadNativeLibraries()
        // Read back from LoggerProvider, so the native logger and the license handler get the same
        // instance.
        val loggerRef = LoggerProvider.getLogger()
        if (enableNativeLogging) NativeLogger.setNativeLogger(loggerRef)
        SapSingleton.initializeSapManager(application, license)
        // The user handler may be null; license errors are still written to the logger in that
        // case.
        SapSingleton.getInstance().setLicenseErrorHandler(
            SDKLicenseErrorHandlerImpl(licenseErrorHandler, loggerRef)
        )
        // Set before GalleroSDK is built, so code run during its construction already sees
        // isInitialized() as true.
        initialized = true

        // Setter values are copied into this Configuration here, so changing a field afterwards
        // does not change the SDK built now.
        val galleroSDK = GalleroSDK(
            application,
            GalleroSDK.Configuration(
                ocrBlobsDirPath = ocrBlobsPath,
                sdkFilesDirectory = sdkFilesDirectory,
                documentDraftExtractor = documentDraftExtractor,
                ocrSettings = ocrSettings,
                pdfImagesExtractorSettings = pdfImagesExtractorSettings,
                documentScannerConfiguration = DocumentScannerConfiguration(documentScannerEngineMode),
            )
        )

        // Called before prepareTensorFlow so the blob task is first in line on the worker thread.
        prepareBlobs(galleroSDK)
        prepareTensorFlow(application)

        val licenseInfo = galleroSDK.licenseInfo
        loggerRef.i("GalleroSDKInitializer", licenseInfo.licenseStatusMessage)

        // The service exists only from API 31; as? gives null instead of throwing if the result is
        // not a PerformanceHintManager.
        if (enablePerformanceHintApi && Build.VERSION.SDK_INT >= 31) {
            PerformanceHintSessionAdapter.performanceHintManager =
                application.getSystemService(Context.PERFORMANCE_HINT_SERVICE) as? PerformanceHintManager
        }
        // A separate GalleroSDK instance is created only to get the file IO processor. ImageRef is
        // given it as crypting provider only when it reports that encryption is on.
        val fileIOProcessor = GalleroSDK(application).fileIOProcessor()
        if (fileIOProcessor.useEncryption) {
            ImageRef.setStorageCryptingProvider(fileIOProcessor)
        }
        ImageRef.registerPlatformImageDecoders()


        return licenseInfo
    }

    /**
     * Sets the SDK license key.
     */
    fun license(application: Application, license: String): GalleroSDKInitializer {
        // Only stored here; the key takes effect when initialize() hands it to the license
        // manager.
        this.license = license
        return this
    }

    fun licenseErrorHandler(licenseErrorHandler: IGalleroSDKLicenseErrorHandler): GalleroSDKInitializer {
        this.licenseErrorHandler = licenseErrorHandler
        return this
    }

    fun ocrBlobsPath(application: Application, ocrBlobsPath: String): GalleroSDKInitializer {
        // Forwarded as ocrBlobsDirPath when GalleroSDK is built.
        this.ocrBlobsPath = ocrBlobsPath
        return this
    }

    /**
     * Customize directory for storing blobs, databases and other SDK-related files.
     *
     * @param application - link to the Application context
     * @param sdkFilesDirectory - File path to store files; created if it does not exist
     */
    fun sdkFilesDirectory(application: Application, sdkFilesDirectory: File): GalleroSDKInitializer {
        // exists() is checked first because mkdirs() returns false for a directory that already
        // exists.
        if (!(sdkFilesDirectory.exists() || sdkFilesDirectory.mkdirs()))  {
            throw IOException("Can't create custom SDK files directory, please provide the absolute path by using either the File(getFilesDir(), \"custom_dir/path\") or File(getExternalFilesDir(null), \"custom_dir/path\"")
        }
        // Reached only when no exception was thrown, so a failed call keeps any value set earlier.
        this.sdkFilesDirectory = sdkFilesDirectory
        return this
    }

    fun prepareOCRLanguagesBlobs(prepareOCRLanguagesBlobs: Boolean): GalleroSDKInitializer {
        // Read when PrepareBlobsTask runs; false skips fetching OCR and PDF font blobs, but
        // cleanup of deprecated blobs still happens.
        this.prepareOCRLanguagesBlobs = prepareOCRLanguagesBlobs
        return this
    }

    fun allowXnnpackAcceleration(enable: Boolean): GalleroSDKInitializer {
        this.allowXnnpackAcceleration = enable
        return this
    }

    fun allowGpuAcceleration(enable: Boolean): GalleroSDKInitializer {
        this.allowGpuAcceleration = enable
        return this
    }

    fun documentDraftExtractor(extractor: DocumentDraftExtractor): GalleroSDKInitializer {
        this.documentDraftExtractor = extractor
        return this
    }

    fun useFileEncryption(
        enableFileEncryption: Boolean,
        fileIOProcessor: FileIOProcessor? = null
    ): GalleroSDKInitializer {
        // A new builder is used on each call, so a custom processor from an earlier call is
        // dropped when this call passes none.
        val builder = FileStorageSettings.Builder()
            .useFileEncryption(enableFileEncryption)
        if (fileIOProcessor != null) {
            builder.useCustomFileIOProcessor(fileIOProcessor)
        }
        this.fileStorageSettings = builder
            .build()

        // Applied to SdkStorageModule right away rather than in initialize().
        SdkStorageModule.setFileStorageSettings(this.fileStorageSettings)
        return this
    }

    /**
     * Enables precompiling ML models for the GPU delegate.
     * Precompiling runs in the background after the SDK initialization.
     */
    fun precompileGpuMlModels(
        precompilingGpuMlModelsCallback: () -> Unit = {}
    ): GalleroSDKInitializer {
        // The default argument is an empty lambda, so the stored callback is non-null after this
        // call.
        this.precompilingGpuMlModelsCallback = precompilingGpuMlModelsCallback
        this.precompileGpuMlModels = true
        return this
    }

    fun documentScannerEngineMode(type: DocumentScannerEngineMode): GalleroSDKInitializer {
        this.documentScannerEngineMode = type
        return this
    }

    fun pdfImagesExtractorType(type: PdfImagesExtractor.Type): GalleroSDKInitializer {
        this.pdfImagesExtractorSettings = this.pdfImagesExtractorSettings.copy(type = type)
        return this
    }

    fun useOcrSettings(ocrSettings: OcrSettings): GalleroSDKInitializer {
        this.ocrSettings = ocrSettings
        return this
    }

    fun usePageStorageSettings(pageStorageSettings: PageStorageSettings): GalleroSDKInitializer {
        // Applied to SdkStorageModule at once; nothing is stored on this instance.
        SdkStorageModule.setPageStorageSettings(pageStorageSettings)
        return this
    }

    override fun setPerformanceHintApiEnabled(enabled: Boolean): GalleroSDKInitializer {
        // initialize() also requires API level 31 before it uses this flag.
        enablePerformanceHintApi = enabled
        return this
    }

    /**
     * @param useLog - logging flag
     * @param enableNativeLogging - Forward native SDK logs to the provided logger
     */
    override fun withLogging(useLog: Boolean, enableNativeLogging: Boolean): GalleroSDKInitializer {
        // The warning goes to Android's Log directly, whatever SDK logger is set later.
        if (useLog) {
            Log.w("Gallero SDK", "Logging enabled in non-debug build, consider switching it off")
        }
        this.useLog = useLog
        this.enableNativeLogging = enableNativeLogging
        // Turning logging off puts a StubLogger in logger, which initialize() then prefers.
        // Turning it on does not clear a logger set earlier.
        if (!useLog) logger = StubLogger()
        return this
    }

    override fun logger(logger: Logger): GalleroSDKInitializer {
        // A later withLogging(false) replaces this logger with a StubLogger.
        this.logger = logger
        return this
    }

    /**
     * Task for handling blobs (binary large objects) management:
     * fetches the blobs required by the SDK and removes deprecated ones.
     */

    inner class PrepareBlobsTask(val galleroSDK: GalleroSDK) {

        /**
         * The Boolean chooses recursive deletion for folders. Getters are passed as lambdas so
         * that cleanupBlob can catch an IOException thrown while resolving a path.
         */
        private fun cleanupDeprecatedBlobs(blobManager: BlobManager) {
            cleanupBlob({  blobManager.getDocumentDetectorModelFile() }, false)
            cleanupBlob({  blobManager.getBarcodeBinarizationModelFile() }, false)
            cleanupBlob({  blobManager.getFilterPredictionModelFile() }, false)
            cleanupBlob({  blobManager.getBarcodeScanningModelFile() }, false)
            cleanupBlob({  blobManager.getMrzCascadeFile() }, false)
            cleanupBlob({  blobManager.getMrzTrainedDataFile() }, false)
            cleanupBlob({  blobManager.getIdCardScannerModelsFolderFile() }, true)
            cleanupBlob({  blobManager.getTextPatternScannerModelsFolderFile() }, true)
            cleanupBlob({  blobManager.getDcModelsFolderFile() }, true)
            cleanupBlob({  blobManager.getBlurEstimatorModelFile() }, false)
            cleanupBlob({  blobManager.getCheckDigitPredictionModelFile() }, false)
            cleanupBlob({  blobManager.getBanksDataFile() }, false)
            cleanupBlob({  blobManager.getImageProcessorModelsFolderFile() }, true)
        }


        /**
         * An IOException from resolving or deleting is swallowed, so one failing entry does not
         * stop cleanup of the rest.
         */
        private fun cleanupBlob(blobLazySafeGetter: () -> File, isDirectory: Boolean) {
            var blobFile: File? = null
            try {
                blobFile = blobLazySafeGetter()
            } catch (e: IOException) {

            }
            // A getter that threw leaves blobFile null, and that entry is skipped.
            if (blobFile == null) return
            try {
                if (isDirectory) {
                    blobFile.deleteRecursively()
                } else {
                    blobFile.delete()
                }
            } catch (e: IOException) {

            }

        }

        /**
         * Blobs are fetched one after another; an IOException is logged with both paths and the
         * loop moves on to the next blob.
         */
        private fun fetchBlobs(blobs: Collection<Blob>, blobManager: BlobManager, logger: Logger) {
            for (blob in blobs) {
                try {
                    blobManager.fetch(blob)
                } catch (e: IOException) {
                    logger.logException(e)
                    logger.e(
                        "PrepareBlobsTask",
                        "Could not fetch blob! \n Blob local path: " + blob.localPath + " \n Blob remote path: " + blob.remotePath
                    )
                }
            }
        }

        /**
         * Blob types are expanded into blobs first. A type whose blobs cannot be listed is logged
         * and left out, while blobs of the other types are still fetched.
         */
        private fun fetchBlobs(
            types: List<BlobType>,
            blobFactory: BlobFactory,
            blobManager: BlobManager,
            logger: Logger
        ) {
            val blobs = mutableListOf<Blob>()
            for (type in types) {
                try {
                    val blobsForType = blobFactory.getBlobsForType(type)
                    blobs.addAll(blobsForType)
                } catch (exc: IOException) {
                    logger.logException(exc)
                    logger.e("PrepareBlobsTask", "Could not fetch $type blobs!")
                }
            }
            fetchBlobs(blobs, blobManager, logger)
        }

        /**
         * Runs on the worker thread. If fetching is enabled, it finishes before cleanup starts.
         */
        fun prepareBlobs() {
            val blobManager = galleroSDK.createBlobManager()
            val blobFactory = galleroSDK.createBlobFactory()
            val logger = LoggerProvider.getLogger()

            if (prepareOCRLanguagesBlobs) {
                val blobTypes = listOf(
                    BlobType.OCR_BLOBS,
                    BlobType.PDF_FONT
                )
                fetchBlobs(blobTypes, blobFactory, blobManager, logger)
            }

            // Remove deprecated blobs from local storage
            cleanupDeprecatedBlobs(blobManager)
        }
    }

}
