/*
 * Lays out the barcode scanner's bottom controls in one full-width, centered column: an optional
 * hint above a camera action bar of fixed height. Layout comes from the screen configuration. The
 * bar's live values (torch, camera module, flash button availability, zoom) are read from the view
 * model as Compose state, and every action the bar emits goes back to model.onAction.
 */
package io.gallero.sdk.ui_v2.barcode.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration
import io.gallero.sdk.ui_v2.common.Constants
import io.gallero.sdk.ui_v2.common.components.GalleroCameraActionBar

@Composable
fun BarcodeScannerActionBar(
    configuration: BarcodeScannerScreenConfiguration,
    model: BaseBarcodeViewModel
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The hint is composed only when the viewfinder is hidden, so with a visible viewfinder
        // the column holds just the action bar.
        if (!configuration.viewFinder.visible) {
            Hint(
                modifier = Modifier
                    .wrapContentHeight()
                    .padding(bottom = 16.dp),
                configuration = configuration
            )
        }

        Box(Modifier.height(Constants.Ui.actionBarHeight)) {
            // Each collectAsState call stays subscribed to a model flow while this composable is
            // in composition, and each new value recomposes the bar.
            GalleroCameraActionBar(
                config = configuration.actionBar,
                flashEnabled = model.torchEnabled.collectAsState(),
                cameraModule = model.cameraModule.collectAsState(),
                flashButtonEnabled = model.flashButtonEnabled.collectAsState(),
                zoomState = model.zoomFactorUi.collectAsState(),
                onAction = { model.onAction(it) },
            )
        }
    }
}
