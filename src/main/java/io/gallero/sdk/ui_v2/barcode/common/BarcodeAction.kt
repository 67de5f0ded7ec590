/*
 * Defines the commands that can change a list of scanned barcodes as one closed set, so a handler
 * can match them exhaustively. Most commands pick out an entry by a uuid string. The five that
 * also implement UiAction can be sent as user interactions too.
 */
package io.gallero.sdk.ui_v2.barcode.common

import android.graphics.Bitmap
import io.gallero.sdk.barcode.BarcodeItem
import io.gallero.sdk.ui_v2.barcode.common.model.BarcodeFormattedData
import io.gallero.sdk.ui_v2.barcode.configuration.ExpectedBarcode
import io.gallero.sdk.ui_v2.common.viewmodel.UiAction

sealed class BarcodeAction {

    /**
     * Carries a starting count and a flag for whether to record a timestamp, alongside the scanned
     * item.
     */
    class AddBarcode(val barcodeItem: BarcodeItem, val count: Int, val withTimeStamp: Boolean) : BarcodeAction()

    class MapBarcode(val barcodeItem: BarcodeItem) : BarcodeAction()

    class CounterUp(val uuid: String) : BarcodeAction(), UiAction

    class CounterDown(val uuid: String) : BarcodeAction(), UiAction

    class UpdateFormattedData(val uuid: String, val data: BarcodeFormattedData) : BarcodeAction()

    class UpdateTimestamp(val uuid: String) : BarcodeAction(), UiAction

    class SetCount(val uuid: String, val count: Int) : BarcodeAction(), UiAction

    class DeleteBarcode(val uuid: String) : BarcodeAction()

    class RegisterExpectedBarcode(val barcodeItem: ExpectedBarcode) : BarcodeAction()

    class UpdateImage(val uuid: String, val image: Bitmap) : BarcodeAction(), UiAction

    /**
     * A singleton, since clearing needs no data.
     */
    object ClearAll : BarcodeAction()
}
