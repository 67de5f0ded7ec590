/*
 * A ScanningState subtype that pairs a PreviewBitmap with a Page.
 */
package io.gallero.sdk.ui_v2.document.screen.camera

import io.gallero.sdk.docprocessing.Page

data class ShowResult(
    val previewBitmap: PreviewBitmap,
    val page: Page
) : ScanningState()
