package io.gallero.sdk.ui_v2.barcode.common.mappers

import io.gallero.sdk.barcode.BarcodeFormat
import io.gallero.sdk.barcode.BarcodeItem
import io.gallero.sdk.barcode.ui.result.model.BarcodeScannerUiItemInternal
import io.gallero.sdk.barcode.ui.result.model.BarcodeScannerUiResultInternal
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerUiItem
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerUiResult

/**
 * Internal API declarations.
 */

// region BarcodeItem to BarcodeScannerUiItem

internal fun BarcodeItem.toV2(
    count: Int
) = BarcodeScannerUiItem(
    this,
    count
)

// endregion

// region BarcodeScannerUiItemInternal to BarcodeScannerUiItem

internal fun BarcodeScannerUiItemInternal.toV2() = BarcodeScannerUiItem(
    barcode,
    count
)

// endregion


// region BarcodeScannerUiResultInternal to BarcodeScannerUiResult

internal fun BarcodeScannerUiResultInternal.toV2() = BarcodeScannerUiResult(
    selectedZoomFactor,
    items.map { it.toV2() }
)

// endregion

// region BarcodeScannerUiResult to BarcodeScannerUiResultInternal

internal fun BarcodeScannerUiResult.toInternal() = BarcodeScannerUiResultInternal(
    selectedZoomFactor,
    items.map { it.toInternal() }
)

/**
 * Both directions copy barcode and count field for field. The result mappers keep
 * selectedZoomFactor and item order, since List.map preserves order. A round trip through
 * toInternal and toV2 therefore gives equal contents.
 */
internal fun BarcodeScannerUiItem.toInternal() = BarcodeScannerUiItemInternal(
    barcode,
    count
)

// endregion

/** The format's name as shown to the user, e.g. "QR Code" for QR_CODE. */
internal fun BarcodeFormat.getName(): String =
    name.split('_').joinToString(" ") { it.lowercase().replaceFirstChar(Char::uppercase) }
