/*
 * Wraps a native MRZ text parser. create builds an instance from a copy of the given configuration
 * and runs init on the native side, returning the parser only if that succeeds. parse and
 * setConfiguration hold the instance lock, so a parse never overlaps a reconfiguration, and
 * startDisposingTimer is called after each successful native init.
 */
package io.gallero.sdk.mrz

import io.gallero.common.Result
import io.gallero.core.SelfDisposable

internal class GalleroSdkMrzParser private constructor(initial: MrzParserConfiguration) : SelfDisposable(), MrzParser {
    /**
     * A private copy, so later changes to the caller's object can't change what
     * copyCurrentConfiguration returns.
     */
    private var configuration: MrzParserConfiguration = initial.clone()

    override fun copyCurrentConfiguration(): MrzParserConfiguration {
        return configuration.clone()
    }

    override fun init(): Result<Unit> = initNative(configuration)

    @Synchronized
    override fun parse(text: String): Result<MrzScannerResult> {
        return runDisposing {
            parseNative(text)
        }
    }

    @Synchronized
    override fun setConfiguration(configuration: MrzParserConfiguration): Result<Unit> {
        // The native side is reinitialized before the field is assigned, so if this fails the
        // stored configuration stays the previous one.
        val result = initNative(configuration)

        if (result is Result.Failure) {
            return result
        }

        this.configuration = configuration.clone()
        startDisposingTimer()

        return Result.Success.UNIT
    }

    private external fun initNative(configuration: MrzParserConfiguration): Result<Unit>
    override external fun disposeNative()
    private external fun parseNative(text: String): Result<MrzScannerResult>

    companion object {
        @JvmStatic
        fun create(configuration: MrzParserConfiguration = MrzParserConfiguration()): Result<GalleroSdkMrzParser> {
            val scanner = GalleroSdkMrzParser(configuration)
            // The constructor is private, so this factory is the only way in; on failure the
            // half-built instance is dropped and startDisposingTimer is never called.
            val result = scanner.init()

            if (result is Result.Failure) {
                return result
            }

            scanner.startDisposingTimer()

            return Result.Success(scanner)
        }
    }
}
