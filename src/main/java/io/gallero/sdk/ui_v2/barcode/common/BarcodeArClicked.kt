package io.gallero.sdk.ui_v2.barcode.common

import io.gallero.sdk.barcode.BarcodeItem
import io.gallero.sdk.ui_v2.common.viewmodel.UiAction

/**
 * Implements UiAction but not BarcodeAction, so a when over BarcodeAction never matches it.
 */
class BarcodeArClicked(val barcodeItem: BarcodeItem) : UiAction

/** The user submits the result. */
internal object BarcodeSubmit : UiAction

/** The user discards the shown result and scans again. */
internal object BarcodeRestart : UiAction

/** The user closes the mapping error. */
internal object BarcodeCancelError : UiAction

/** The user asks to map the barcodes that failed again. */
internal object BarcodeRetryMapping : UiAction
