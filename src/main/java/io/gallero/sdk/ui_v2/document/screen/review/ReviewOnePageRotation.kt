/*
 * Runs one rotation on the single-page review and reports the outcome through a deferred.
 */
package io.gallero.sdk.ui_v2.document.screen.review

import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.CompletableDeferred

internal suspend fun rotateOnePage(
    completion: CompletableDeferred<Boolean>,
    reviewRotationState: PageReviewRotationState,
    imageReloadKey: MutableIntState,
) {
    val rotated = reviewRotationState.rotateAndAwait()
    if (rotated) {
        // Only a successful rotation changes the reload key and waits for the crossfade, so
        // completion follows the visual update.
        imageReloadKey.intValue++
        reviewRotationState.awaitCrossfadeComplete()
    }
    // A false result also completes it, so awaiters resume after a failed rotation.
    completion.complete(rotated)
}
