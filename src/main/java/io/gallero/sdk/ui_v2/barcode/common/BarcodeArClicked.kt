package io.gallero.sdk.ui_v2.barcode.common

import io.gallero.sdk.barcode.BarcodeItem
import io.gallero.sdk.ui_v2.common.viewmodel.UiAction

/**
 * Implements UiAction but not BarcodeAction, so a when over BarcodeAction never matches it.
 */
class BarcodeArClicked(val barcodeItem: BarcodeItem) : UiAction
