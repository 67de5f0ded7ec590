package io.gallero.sdk.ui_v2.document.screen.camera

import io.gallero.page.PageImageSource
import io.gallero.sdk.image.ImageRef

/**
 * BusyStateCollector maps this state to true, as it does QualityAnalyze.
 */
data class Saving(val imageRef: ImageRef, val analyzeDocumentQualityAfterScan: Boolean, val imageSource: PageImageSource) : ScanningState()
