/*
 * Navigation route to the acknowledgement screen: route is the pattern with placeholders, and
 * toString fills them.
 */
package io.gallero.sdk.ui_v2.document.screen

import android.net.Uri

class Acknowledgement(
    private val pageId: String,
    private val documentDetected: Boolean
) : ScannerSessionRoute {
    companion object {
        const val destination = "acknowledgement"
        const val pageIdArg = "pageIdArg"
        const val documentFoundArg = "documentFoundArg"
        const val route = "$destination/{$pageIdArg}?documentDetected={$documentFoundArg}"
    }

    /**
     * Encoding keeps a page id containing a slash from splitting the path, for example "a/b"
     * becomes "a%2Fb".
     */
    override fun toString(): String =
        "$destination/${Uri.encode(pageId)}?documentDetected=$documentDetected"
}
