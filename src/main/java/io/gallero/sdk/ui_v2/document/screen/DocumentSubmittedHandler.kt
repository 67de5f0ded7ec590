/*
 * Wraps a plain callback as a suspend function that forwards the submitted string unchanged.
 */
package io.gallero.sdk.ui_v2.document.screen

class DocumentSubmittedHandler(
    private val onDocumentSubmitted: (String) -> Unit
) : suspend (String) -> Unit {
    override suspend operator fun invoke(param: String) {
        return onDocumentSubmitted(param)
    }
}
