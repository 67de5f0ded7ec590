/*
 * Builds the review screen's navigation path, adding a URL-encoded pageId query only when a page
 * id is given.
 */
package io.gallero.sdk.ui_v2.document.screen

import android.net.Uri

internal class Review(
    private val pageId: String?,
) : ScannerSessionRoute {

    override fun toString() =
        "$destination${pageId?.let { "?pageId=${Uri.encode(it)}" }.orEmpty()}"

    internal companion object {
        const val destination = "review"
        const val pageIdArg = "pageIdArg"
        /**
         * Pattern whose placeholder is filled from the pageId query that toString writes.
         */
        const val route = "$destination?pageId={$pageIdArg}"
    }
}
