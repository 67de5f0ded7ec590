/*
 * Parses barcode texts into documents through native code. The accepted formats are kept on the
 * Kotlin side, and init sets the native side up again from them.
 */
package io.gallero.sdk.barcode

import io.gallero.common.Result
import io.gallero.core.SelfDisposable

/**
 * Barcode document parser backed by native code that disposes its native resources when idle.
 */
class GalleroSdkBarcodeDocumentParser private constructor(
    acceptedFormats: List<BarcodeDocumentFormat>
) : SelfDisposable(), BarcodeDocumentParser {

    /**
     * Copied, so later changes to the caller's list never reach the parser.
     */
    private var acceptedFormats: List<BarcodeDocumentFormat> = acceptedFormats.toList()

    @Synchronized
    override fun setConfiguration(acceptedFormats: List<BarcodeDocumentFormat>): Result<Unit> {
        // The native side is reconfigured first. If that fails, the stored formats stay unchanged,
        // and a later init rebuilds with the old ones.
        val result = initNative(acceptedFormats)
        if (result is Result.Failure) return result
        this.acceptedFormats = acceptedFormats.toList()
        startDisposingTimer()
        return Result.Success.UNIT
    }

    override fun copyCurrentAcceptedFormats(): List<BarcodeDocumentFormat> = acceptedFormats.toList()

    /**
     * Shares the instance lock with setConfiguration, so a parse never runs in the middle of a
     * reconfiguration.
     */
    @Synchronized
    override fun parse(rawString: String): Result<BarcodeDocumentParserResult> = runDisposing { parseNative(rawString) }

    override fun init(): Result<Unit> = initNative(acceptedFormats)

    override external fun disposeNative()

    private external fun initNative(acceptedFormats: List<BarcodeDocumentFormat>): Result<Unit>

    private external fun parseNative(rawString: String): Result<BarcodeDocumentParserResult>

    companion object {
        // On a failed init, the failure is returned and the parser is discarded. The disposing
        // timer starts only after a successful setup.
        @JvmStatic
        fun create(acceptedFormats: List<BarcodeDocumentFormat> = BarcodeDocumentFormats.all): Result<GalleroSdkBarcodeDocumentParser> {
            val parser = GalleroSdkBarcodeDocumentParser(acceptedFormats)
            val result = parser.init()
            if (result is Result.Failure) {
                return result
            }
            parser.startDisposingTimer()
            return Result.Success(parser)
        }
    }
}
