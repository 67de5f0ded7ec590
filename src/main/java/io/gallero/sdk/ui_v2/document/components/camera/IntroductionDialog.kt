/*
 * Shows the camera introduction as a modal bottom sheet whose visibility follows an external
 * Boolean state and whose colors, texts and items come from one IntroductionScreenConfiguration.
 * The sheet stacks a handle row, a header box, a 1dp divider and a scrollable list, and reports
 * dismissal through one callback that the header content also receives.
 */
package io.gallero.sdk.ui_v2.document.components.camera

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import io.gallero.sdk.ui_v2.common.components.BottomSheetRow
import io.gallero.sdk.ui_v2.common.components.GalleroModalBottomSheetDialog
import io.gallero.sdk.ui_v2.common.components.safeContentArea
import io.gallero.sdk.ui_v2.document.configuration.IntroductionScreenConfiguration
import io.gallero.sdk.ui_v2.document.utils.GalleroDocumentPreview

/**
 * The sheet is shown or hidden as showIntroDialog.value changes, and this function never writes
 * that state, so hiding relies on the caller updating it, for instance from onIntroDialogDismiss.
 */
@Composable
internal fun CameraIntroductionDialog(
    showIntroDialog: State<Boolean>,
    config: IntroductionScreenConfiguration,
    onIntroDialogDismiss: () -> Unit
) {
    GalleroModalBottomSheetDialog(
        showDialog = showIntroDialog.value,
        skipPartiallyExpanded = true,
        sheetColor = config.backgroundColor.colorOrPalette(),
        onDismiss = onIntroDialogDismiss,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .safeContentArea(false, true, false, false),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // with(config) lets handlerColor and dividerColor be read as bare names, while the
            // nested builders still get config passed explicitly.
            with(config) {
                BottomSheetRow(color = handlerColor.colorOrPalette())
                BoxWithConstraints(
                    Modifier
                        .fillMaxWidth()
                        .padding(top = 8.dp, bottom = 12.dp)
                        .padding(horizontal = 16.dp)
                ) {
                    // IntroductionDialogBoxContent returns a lambda that is called at once with
                    // this BoxWithConstraintsScope, so the header can read the box's measured
                    // constraints.
                    IntroductionDialogBoxContent(config, onIntroDialogDismiss)(this)
                }
                Spacer(
                    Modifier
                        .height(1.dp)
                        .fillMaxWidth()
                        .background(dividerColor.colorOrPalette())
                )
                // weight(1f, fill = false) lets the list shrink to its content but caps it at the
                // height left after header and divider, so long lists scroll inside the sheet.
                LazyColumn(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f, fill = false)
                        .padding(
                            start = 24.dp,
                            top = 16.dp,
                            end = 24.dp,
                            bottom = 16.dp
                        ),
                    content = remember<LazyListScope.() -> Unit>(config) {
                        {
                            // The content lambda is remembered with config as key and rebuilt only
                            // when config changes; the subtitle and its 16dp gap are added only
                            // while the subtitle is visible.
                            if (config.subtitle.visible) {
                                item {
                                    IntroductionSubtitleItem(config)(this)
                                }

                                item {
                                    Spacer(modifier = Modifier.height(16.dp))
                                }
                            }

                            items(config.items) { item ->
                                CameraIntroductionItem(item)
                            }
                        }
                    }
                )
            }
        }
    }
}

@Preview
@Composable
private fun PageReorderPreviewPreview() {
    GalleroDocumentPreview {

    }
}
