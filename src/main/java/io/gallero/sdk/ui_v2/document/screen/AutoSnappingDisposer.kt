package io.gallero.sdk.ui_v2.document.screen

import androidx.compose.runtime.DisposableEffectResult
import io.gallero.sdk.document.DocumentAutoSnappingController

/**
 * A `DisposableEffectResult` implementation responsible for cleaning up the auto-snapping controller.
 *
 * @property autoSnappingController The auto-snapping controller instance used for document auto-snapping.
 */
class AutoSnappingDisposer(
    private val autoSnappingController: DocumentAutoSnappingController?,
) : DisposableEffectResult {
    /**
     * Compose calls this when the effect leaves composition or its keys change. A null controller
     * makes it a no-op.
     */
    override fun dispose() {
        autoSnappingController?.detach()
    }
}
