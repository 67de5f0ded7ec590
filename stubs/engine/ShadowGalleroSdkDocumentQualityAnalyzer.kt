/*
 * Engine stand-in (see README): the document quality analyzer's natives. It rates the sharpness
 * of the image's textured tiles instead of running a trained model.
 */
package engine

import io.gallero.common.Result
import io.gallero.sdk.documentqualityanalyzer.DocumentQualityAnalyzerConfiguration
import io.gallero.sdk.documentqualityanalyzer.DocumentQualityAnalyzerResult
import io.gallero.sdk.documentqualityanalyzer.DocumentQualityAssessment
import io.gallero.sdk.documentqualityanalyzer.GalleroSdkDocumentQualityAnalyzer
import io.gallero.sdk.image.ImageRef
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject

@Implements(GalleroSdkDocumentQualityAnalyzer::class)
class ShadowGalleroSdkDocumentQualityAnalyzer {
    @RealObject
    private lateinit var real: GalleroSdkDocumentQualityAnalyzer

    private var configuration = DocumentQualityAnalyzerConfiguration()

    @Implementation
    fun initNative(configuration: DocumentQualityAnalyzerConfiguration): Result<Unit> {
        this.configuration = configuration.clone()
        return initialized(real)
    }

    @Implementation
    fun disposeNative() {}

    @Implementation
    fun runNative(image: ImageRef): Result<DocumentQualityAnalyzerResult> {
        val bitmap = image.bitmap()
        val lum = bitmap.luminance()
        val w = bitmap.width
        val tile = TILE
        // Sharpness 0..1 of each tile with enough contrast to hold text: its steepest step over the contrast.
        val scores = mutableListOf<Double>()
        for (ty in 0 until bitmap.height / tile) for (tx in 0 until w / tile) {
            var min = 255; var max = 0; var step = 0
            for (y in ty * tile until (ty + 1) * tile - 1) for (x in tx * tile until (tx + 1) * tile - 1) {
                val v = lum[y * w + x]
                min = minOf(min, v); max = maxOf(max, v)
                step = maxOf(step, Math.abs(v - lum[y * w + x + 1]), Math.abs(v - lum[(y + 1) * w + x]))
            }
            if (max - min > MIN_CONTRAST) {
                scores += (step.toDouble() / (max - min)).coerceAtMost(1.0)
            }
        }
        val found = scores.isNotEmpty()
        val thresholds = configuration.qualityLevelThresholds
        val level = thresholds.count { t -> found && scores.count { it >= t.symbolQuality } >= t.symbolRatio * scores.size }
        val score = if (found) scores.average() else 0.0
        val quality = when {
            !found || score < configuration.qualityUnacceptableUncertainThreshold -> DocumentQualityAssessment.UNACCEPTABLE
            score >= configuration.qualityAcceptableUncertainThreshold -> DocumentQualityAssessment.ACCEPTABLE
            else -> DocumentQualityAssessment.UNCERTAIN
        }
        val histogram = (1..10).map { bin -> scores.count { it < bin / 10.0 || bin == 10 } }
        return Result.Success(DocumentQualityAnalyzerResult(
            quality = quality,
            documentFound = found,
            qualityLevel = if (found) configuration.qualityLevelIndices.getOrNull(level) else null,
            orientation = 0.0,
            orientationConfidence = 0.0,
            cumulativeQualityHistogram = histogram,
            bestInputScale = 1.0
        ))
    }

    private companion object {
        const val TILE = 16
        const val MIN_CONTRAST = 64
    }
}
