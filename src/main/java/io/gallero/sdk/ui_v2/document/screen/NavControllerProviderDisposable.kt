/*
 * On dispose, resets the host's navControllerProvider to an empty weak reference, fetching the
 * host from the supplier only then.
 */
package io.gallero.sdk.ui_v2.document.screen

import androidx.compose.runtime.DisposableEffectResult
import java.lang.ref.WeakReference

internal class NavControllerProviderDisposable(private val hostViewModel: () -> DocumentScannerHostViewModel) : DisposableEffectResult {
    override fun dispose() {
        hostViewModel().navControllerProvider = WeakReference(null)
    }
}
