package io.gallero.sdk.ui_v2.document.screen.camera

import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import io.gallero.sdk.ui_v2.common.Constants.Ui
import io.gallero.sdk.ui_v2.common.components.GalleroBarButton
import io.gallero.sdk.ui_v2.common.components.GalleroSnapButton
import io.gallero.sdk.ui_v2.common.utils.textValue
import io.gallero.sdk.ui_v2.document.R
import io.gallero.sdk.ui_v2.document.configuration.CameraBottomBar

// Bottom bar of the camera screen: import, snap mode, snap, torch and the pages preview.
@Suppress("LongMethod")
@Composable
fun CameraBottomBar(
    modifier: Modifier,
    config: CameraBottomBar,
    autosnapping: Boolean,
    progress: Boolean,
    torch: Boolean,
    importEnabled: Boolean,
    autoSnappingEnabled: Boolean,
    torchEnabled: Boolean,
    torchButtonVisible: Boolean,
    onImportClicked: () -> Unit = {},
    onSnapModeClicked: () -> Unit = {},
    onSnapClicked: () -> Unit = {},
    onTorchClicked: () -> Unit = {},
    onPagesPreviewClicked: () -> Unit = {},
    pagesCount: Int,
    previewUri: Uri? = null,
    showPageCounter: Boolean,
) {
    Column(modifier = modifier) {
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 24.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Both side rows take weight 1f, so they always split the leftover width equally and
            // the shutter button stays centred whatever buttons each side shows.
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Each half-weight Box takes one half of its side row, with the content pushed to
                // the outer or inner edge.
                Box(modifier = Modifier.weight(0.5f), contentAlignment = Alignment.CenterStart) {
                    // The minimum width and height both use buttonMinHeight, which gives a square
                    // tap target at least as large as the shutter's size.
                    GalleroBarButton(
                        modifier = Modifier
                            .defaultMinSize(minWidth = Ui.buttonMinHeight, minHeight = Ui.buttonMinHeight),
                        config = config.importButton,
                        painter = painterResource(R.drawable.ic_import_page),
                        enabled = importEnabled,
                        onClicked = onImportClicked,
                    )
                }
                Box(modifier = Modifier.weight(0.5f), contentAlignment = Alignment.CenterEnd) {
                    // The mode button shows the current mode, not the next one. Both variants
                    // share the same enabled flag and click handler, so a click toggles the mode
                    // through the caller.
                    if (autosnapping) {
                        GalleroBarButton(
                            modifier = Modifier.defaultMinSize(
                                minWidth = Ui.buttonMinHeight,
                                minHeight = Ui.buttonMinHeight,
                            ),
                            config = config.autoSnappingModeButton,
                            painter = painterResource(R.drawable.ic_camera_auto),
                            enabled = autoSnappingEnabled,
                            onClicked = onSnapModeClicked,
                        )
                    } else {
                        GalleroBarButton(
                            modifier = Modifier.defaultMinSize(
                                minWidth = Ui.buttonMinHeight,
                                minHeight = Ui.buttonMinHeight,
                            ),
                            config = config.manualSnappingModeButton,
                            painter = painterResource(R.drawable.ic_camera_manual),
                            enabled = autoSnappingEnabled,
                            onClicked = onSnapModeClicked,
                        )
                    }
                }
                // The 12dp spacers on both sides keep the bar buttons a fixed gap away from the
                // shutter.
                Spacer(
                    Modifier
                        .size(12.dp),
                )
            }
            // The shutter is always enabled here. The snapping flag only mirrors autosnapping, and
            // progress drives the busy state.
            GalleroSnapButton(
                modifier = Modifier
                    .size(Ui.buttonMinHeight),
                enabled = true,
                snappingEnabled = autosnapping,
                progress = progress,
                innerColor = config.shutterButton.innerColor.colorOrPalette(),
                outerColor = config.shutterButton.outerColor.colorOrPalette(),
                accessibilityText = config.shutterButton.accessibilityDescription.textValue(),
                onClicked = onSnapClicked,
            )
            Row(modifier = Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically) {
                Spacer(
                    Modifier
                        .size(12.dp),
                )
                Box(modifier = Modifier.weight(0.5f), contentAlignment = Alignment.CenterStart) {
                    // When the torch button is hidden, this Box still takes its 0.5 weight. The
                    // page preview therefore keeps its position instead of sliding toward the
                    // shutter.
                    if (torchButtonVisible) {
                        if (torch) {
                            GalleroBarButton(
                                modifier = Modifier.defaultMinSize(
                                    minWidth = Ui.buttonMinHeight,
                                    minHeight = Ui.buttonMinHeight,
                                ),
                                config = config.torchOnButton,
                                painter = painterResource(R.drawable.ic_torch_on),
                                enabled = torchEnabled,
                                onClicked = onTorchClicked,
                            )
                        } else {
                            GalleroBarButton(
                                modifier = Modifier.defaultMinSize(
                                    minWidth = Ui.buttonMinHeight,
                                    minHeight = Ui.buttonMinHeight,
                                ),
                                config = config.torchOffButton,
                                painter = painterResource(R.drawable.ic_torch_off),
                                enabled = torchEnabled,
                                onClicked = onTorchClicked,
                            )
                        }
                    }
                }
                Box(modifier = Modifier.weight(0.5f), contentAlignment = Alignment.CenterEnd) {
                    // The preview opens only when no capture is in progress and at least one page
                    // exists. With 0 pages it is shown but disabled.
                    PagePreview(
                        Modifier.defaultMinSize(minHeight = 52.dp),
                        config.previewButton,
                        previewUri,
                        pagesCount,
                        showPageCounter,
                        !progress && pagesCount > 0,
                        { onPagesPreviewClicked() },
                    )
                }
            }
        }
    }
}
