/*
 * Compose effect cleanup that detaches the auto-snapping controller kept in shared mutable state.
 */
package io.gallero.sdk.ui_v2.document.screen.camera

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import io.gallero.sdk.document.DocumentAutoSnappingController

class AutoSnappingControllerDisposer(
    private val documentAutosnappingController: MutableState<DocumentAutoSnappingController?>
) : DisposableEffectResult {
    override fun dispose() {
        // The state is read at disposal, so a controller set after construction is still detached;
        // null does nothing.
        documentAutosnappingController.value?.detach()
    }
}
