/*
 * Names the cropping screen's navigation route and builds a concrete path for one page.
 */
package io.gallero.sdk.ui_v2.document.screen

import android.net.Uri

/**
 * Routes for scanning flow navigation
 */
class Cropping(private val pageId: String) : ScannerSessionRoute {
    companion object {
        const val route = "cropping/{pageIdArg}"
        const val pageIdArg = "pageIdArg"
        const val destination = "cropping"
    }

    /**
     * Encoding keeps a page id such as a/b in one path segment, giving cropping/a%2Fb.
     */
    override fun toString(): String = "$destination/${Uri.encode(pageId)}"
}
