/*
 * Wraps GalleroPreview so document-flow previews default to the palette and localized strings of a
 * default DocumentScanningFlow configuration, while a caller can still override either one.
 */
package io.gallero.sdk.ui_v2.document.utils

import androidx.compose.runtime.Composable
import io.gallero.sdk.ui_v2.common.Palette
import io.gallero.sdk.ui_v2.common.utils.GalleroPreview
import io.gallero.sdk.ui_v2.document.configuration.DocumentScanningFlow
import io.gallero.sdk.ui_v2.document.configuration.mappedStrings

/**
 * Built once when the file loads and shared by every preview call as the source of its default
 * arguments.
 */
private val config = DocumentScanningFlow()

@Composable
fun GalleroDocumentPreview(
    palette: Palette = config.palette,
    mappedStrings: Map<String, String> = config.localization.mappedStrings(),
    content: @Composable () -> Unit,
) = GalleroPreview(palette = palette, mappedStrings = mappedStrings, content = content)
