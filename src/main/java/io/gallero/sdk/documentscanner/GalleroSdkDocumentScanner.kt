/*
 * Wraps a native document detector and scanner behind the DocumentScanner interface, and keeps a
 * private clone of its configuration. create builds the instance, initialises the native side with
 * that configuration and starts the disposing timer only on success. setConfiguration
 * re-initialises the native side first and replaces the stored copy only if that succeeds, so a
 * failed update keeps the earlier configuration. run, scan and clearResult are synchronized and go
 * through the disposing wrappers.
 */
package io.gallero.sdk.documentscanner

import io.gallero.common.Result
import io.gallero.core.SelfDisposable
import io.gallero.sdk.image.ImageRef

class GalleroSdkDocumentScanner private constructor(configuration: DocumentScannerConfiguration) : DocumentScanner, SelfDisposable() {

    companion object {
        @JvmStatic
        fun create(configuration: DocumentScannerConfiguration = DocumentScannerConfiguration()): Result<GalleroSdkDocumentScanner> {
            val scanner = GalleroSdkDocumentScanner(configuration)
            val result = scanner.init()
            if (result is Result.Failure) {
                return result
            }
            scanner.startDisposingTimer()
            return Result.Success(scanner)
        }
    }

    /**
     * Cloned here and in copyCurrentConfiguration, so callers hold a different object from the
     * stored one.
     */
    private var configuration: DocumentScannerConfiguration = configuration.clone()

    override fun copyCurrentConfiguration(): DocumentScannerConfiguration = configuration.clone()

    @Synchronized
    override fun setConfiguration(configuration: DocumentScannerConfiguration): Result<Unit> {
        val result = initNative(configuration)
        if (result is Result.Failure) {
            return result
        }
        this.configuration = configuration.clone()
        // Restarted after each successful re-initialisation, as create does after the first.
        startDisposingTimer()
        return Result.Success.UNIT
    }

    private external fun clearResultNative()

    @Synchronized
    override fun clearResult() {
        runDisposingNoFail {
            clearResultNative()
        }
    }

    override external fun disposeNative()

    private external fun initNative(configuration: DocumentScannerConfiguration): Result<Unit>
    /**
     * Reads the stored clone, which the constructor has already set when create calls this.
     */
    override fun init(): Result<Unit> = initNative(configuration)

    private external fun runNative(image: ImageRef): Result<DocumentDetectionResult>
    @Synchronized
    override fun run(image: ImageRef): Result<DocumentDetectionResult> = runDisposing {
        runNative(image)
    }

    private external fun scanNative(image: ImageRef): Result<DocumentScanningResult>
    @Synchronized
    override fun scan(image: ImageRef): Result<DocumentScanningResult> = runDisposing {
        scanNative(image)
    }
}
