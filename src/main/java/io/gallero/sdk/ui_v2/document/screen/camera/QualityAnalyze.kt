package io.gallero.sdk.ui_v2.document.screen.camera

import io.gallero.sdk.docprocessing.Page

/**
 * Internal state; BusyStateCollector treats it as busy, like Saving.
 */
internal data class QualityAnalyze(val page: Page) : ScanningState()
