/*
 * Compose disposable-effect result for the pager review that detaches its destination listener
 * from the NavController on dispose.
 */
package io.gallero.sdk.ui_v2.document.screen.review

import androidx.compose.runtime.DisposableEffectResult
import androidx.navigation.NavController

internal class ReviewPagerNavDisposable(
    private val navController: NavController,
    private val navListener: NavController.OnDestinationChangedListener,
) : DisposableEffectResult {
    override fun dispose() {
        navController.removeOnDestinationChangedListener(navListener)
    }
}
