/*
 * Serves as a DisposableEffect body: it does nothing on entry and, when the effect is disposed,
 * resets the host's navControllerProvider to an empty weak reference.
 */
package io.gallero.sdk.ui_v2.document.screen

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import java.lang.ref.WeakReference

internal class NavControllerProviderEffect(private val hostViewModel: DocumentScannerHostViewModel) : (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(disposableEffect: DisposableEffectScope): DisposableEffectResult = disposableEffect.onDispose {
        hostViewModel.navControllerProvider = WeakReference(null)
    }
}
