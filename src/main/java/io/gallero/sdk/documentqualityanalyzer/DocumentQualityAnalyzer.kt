package io.gallero.sdk.documentqualityanalyzer

import io.gallero.common.Result
import io.gallero.sdk.image.ImageRef

/**
 * This class evaluates the quality of the image.
 */
interface DocumentQualityAnalyzer {

    /**
     * Initialize or re-initialize the [DocumentQualityAnalyzer] with a new configuration.
     *
     * This must be called once during initialization and every time that any aspect of the configuration changes.
     */
    fun setConfiguration(configuration: DocumentQualityAnalyzerConfiguration = DocumentQualityAnalyzerConfiguration()): Result<Unit>


    /**
     * @param image [ImageRef] on which document quality check is performed.
     *
     * @return the highest recognised document quality of the image.
     */
    fun run(image: ImageRef): Result<DocumentQualityAnalyzerResult>

    /**
     * Editing the returned configuration does not reconfigure the analyzer. Changes must be passed
     * to setConfiguration.
     */
    fun copyCurrentConfiguration(): DocumentQualityAnalyzerConfiguration
}
