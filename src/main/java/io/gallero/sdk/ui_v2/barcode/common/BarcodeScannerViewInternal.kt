/*
 * Renders the barcode scanner screen from a view model's configuration. The configuration is read
 * once, and its localization's String fields are turned into a name-to-text map by reflection. The
 * palette and those strings are supplied to all descendants through the theme composition local.
 * Inside that theme, a constraint-aware box applies the keepScreenOn flag and hands layout to
 * BarcodeScannerViewInternalBoxContent. The private composables are previews that build stub view
 * models with different scanning modes, sheet heights and finder styles.
 */
package io.gallero.sdk.ui_v2.barcode.common

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.tooling.preview.Preview
import io.gallero.common.Result
import io.gallero.sdk.geometry.AspectRatio
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeTextLocalization
import io.gallero.sdk.ui_v2.barcode.configuration.CollapsedVisibleHeight
import io.gallero.sdk.ui_v2.barcode.configuration.MultipleScanningMode
import io.gallero.sdk.ui_v2.common.FinderStyle
import io.gallero.sdk.ui_v2.common.theme.Localization
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.theme.GalleroTheme
import io.gallero.sdk.ui_v2.common.utils.keepScreenOn

@Composable
fun BarcodeScannerViewInternal(
    modifier: Modifier = Modifier.fillMaxSize(),
    enableBackNavigation: Boolean = true,
    onBarcodeScannerClosed: (Result.Failure) -> Unit = {},
    viewModel: BaseBarcodeViewModel
) {
    // Remembered without keys, so the first configuration object is kept for the composable's
    // lifetime, even if a different viewModel is passed later.
    val configuration = remember { viewModel.configuration }
    // Reflection runs only on first composition, so later edits to the localization object are not
    // seen by the theme.
    val strings = remember { configuration.localization.mappedStrings() }
    CompositionLocalProvider(
        LocalGalleroTheme provides GalleroTheme(
            configuration.palette,
            localization = Localization(strings.toMutableMap())
        )
    ) {
        // True while the Preview tooling renders, so the content can tell preview rendering apart
        // from a live screen.
        val previewMode = LocalInspectionMode.current
        // Unlike the rest of the body, keepScreenOn reads viewModel.configuration directly rather
        // than the remembered copy.
        BoxWithConstraints(
            modifier = modifier.keepScreenOn(viewModel.configuration.keepScreenOn)
        ) {
            // The content function returns a lambda that takes the BoxWithConstraints scope, and
            // invoking it with this gives the content access to the measured constraints.
            BarcodeScannerViewInternalBoxContent(enableBackNavigation, viewModel, onBarcodeScannerClosed, configuration, previewMode, modifier)(this)
        }
    }
}

@Preview
@Composable
private fun PreviewSingleMode() {
    BarcodeScannerViewInternal(
        viewModel = StubViewModel(
            BarcodeScannerScreenConfiguration().apply {
                viewFinder.apply {
                    // A 1:2 ratio makes the finder twice as tall as it is wide.
                    aspectRatio = AspectRatio(1.0, 2.0)
                }
            }
        )
    )
}

@Preview
@Composable
private fun PreviewMultipleModeSmallSheet() {
    BarcodeScannerViewInternal(
        viewModel = StubViewModel(remember {
            BarcodeScannerScreenConfiguration().apply {
                useCase = MultipleScanningMode().apply {
                    // SMALL and LARGE collapsed heights are compared across this preview and the
                    // next one.
                    sheet.collapsedVisibleHeight = CollapsedVisibleHeight.SMALL
                }
                viewFinder.apply {
                    style = FinderStyle.finderCorneredStyle().apply {
                        cornerRadius = 4.0
                        strokeWidth = 5.0
                    }
                }
                viewFinder.aspectRatio = AspectRatio(1.0, 1.0)
            }
        })
    )
}

@Preview
@Composable
private fun PreviewMultipleModeLargeSheet() {
    BarcodeScannerViewInternal(
        viewModel = StubViewModel(remember {
            BarcodeScannerScreenConfiguration().apply {
                useCase = MultipleScanningMode().apply {
                    sheet.collapsedVisibleHeight = CollapsedVisibleHeight.LARGE
                }
                viewFinder.style = FinderStyle.finderCorneredStyle().apply {
                    cornerRadius = 4.0
                    strokeWidth = 5.0
                }
                viewFinder.aspectRatio = AspectRatio(1.0, 1.0)
            }
        })
    )
}

@Preview
@Composable
private fun PreviewSamsungFoldSingle() {
    BarcodeScannerViewInternal(
        viewModel = StubViewModel(
            BarcodeScannerScreenConfiguration()
        )
    )
}

@Preview
@Composable
private fun PreviewSamsungFoldMultiple() {
    BarcodeScannerViewInternal(
        viewModel = StubViewModel(remember {
            BarcodeScannerScreenConfiguration().apply {
                useCase = MultipleScanningMode().apply {
                    sheet.collapsedVisibleHeight = CollapsedVisibleHeight.LARGE
                }
                // Uses the stroked finder style where the other multiple-mode previews use the
                // cornered one.
                viewFinder.style = FinderStyle.finderStrokedStyle().apply {
                    cornerRadius = 4.0
                    strokeWidth = 5.0
                }
                viewFinder.aspectRatio = AspectRatio(1.0, 1.0)
            }
        })
    )
}

@Preview
@Composable
private fun PreviewSamsungFoldMultipleSmallSheet() {
    BarcodeScannerViewInternal(
        viewModel = StubViewModel(remember {
            BarcodeScannerScreenConfiguration().apply {
                useCase = MultipleScanningMode().apply {
                    sheet.collapsedVisibleHeight = CollapsedVisibleHeight.SMALL
                }
                viewFinder.style = FinderStyle.finderCorneredStyle().apply {
                    cornerRadius = 4.0
                    strokeWidth = 5.0
                }
                viewFinder.aspectRatio = AspectRatio(1.0, 1.0)
            }
        })
    )
}

// Collects every String field of the localization into a map keyed by the field name.
private fun BarcodeTextLocalization.mappedStrings(): Map<String, String> = buildMap {
    val clazz = String::class.java
    // declaredFields lists only fields declared on BarcodeTextLocalization itself, including
    // private ones, but not inherited fields.
    BarcodeTextLocalization::class.java.declaredFields
        .forEach { field ->
            field.isAccessible = true
            // The type must match String exactly, so fields of any other type are left out of the
            // map.
            if (field.type == clazz) {
                // For example, a String field named x holding "Scan" becomes the entry x to
                // "Scan".
                put(field.name, field.get(this@mappedStrings) as String)
            }
            // Restores the access flag after the field has been read.
            field.isAccessible = false
        }
}
