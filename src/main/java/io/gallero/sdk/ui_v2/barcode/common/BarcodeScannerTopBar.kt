/*
 * Shows the common top bar from configuration.topBar; its back action reports the scanner as
 * closed by passing a Result.OperationCanceledError with the message "Canceled by user" to
 * onBarcodeScannerClosed.
 */
package io.gallero.sdk.ui_v2.barcode.common

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import io.gallero.common.Result
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration
import io.gallero.sdk.ui_v2.common.components.GalleroCommonTopBar

@Composable
fun BarcodeScannerTopBar(
    configuration: BarcodeScannerScreenConfiguration,
    onBarcodeScannerClosed: (Result.Failure) -> Unit
) {
    GalleroCommonTopBar(
        modifier = Modifier,
        config = configuration.topBar,

        goBack = {
            onBarcodeScannerClosed(Result.OperationCanceledError("Canceled by user"))
        }
    )
}
