/*
 * Binds an image to the view model so invoking it suspends until that image's quality analysis
 * result returns.
 */
package io.gallero.sdk.ui_v2.document.screen.camera

import io.gallero.sdk.documentqualityanalyzer.DocumentQualityAnalyzerResult
import io.gallero.sdk.image.ImageRef

class QualityAnalysisRunner(
    private val model: DocumentCameraViewModel,
    private val imageRef: ImageRef
) {

    suspend operator fun invoke(): DocumentQualityAnalyzerResult  = model.analyzeQuality(imageRef)
}
