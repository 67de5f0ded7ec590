package io.gallero.sdk.mrz

import io.gallero.common.Result

/**
 * The MRZ parser can be used to parse MRZ data that has already been recognized by some external
 * method.
 */
public interface MrzParser {

    /**
     * Clone of the current configuration
     */
    fun copyCurrentConfiguration(): MrzParserConfiguration

    /**
     * Applies the given configuration to the parser.
     */
    fun setConfiguration(configuration: MrzParserConfiguration = MrzParserConfiguration()): Result<Unit>

    /**
     * Parses the recognized MRZ [text].
     */
    fun parse(text: String): Result<MrzScannerResult>
}
