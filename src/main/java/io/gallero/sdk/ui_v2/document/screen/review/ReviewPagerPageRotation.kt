/*
 * Rotates the pager's visible page and reports success through a deferred, but only when the
 * requested index is the current page.
 */
package io.gallero.sdk.ui_v2.document.screen.review

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.CompletableDeferred

internal suspend fun rotatePagerPage(
    completion: CompletableDeferred<Boolean>,
    pagerIndex: Int,
    pagerState: PagerState,
    reviewRotationState: PageReviewRotationState,
    imageReloadKey: MutableIntState,
) {
    // Only the page currently shown is rotated; otherwise the completion is left untouched.
    if (pagerIndex != pagerState.currentPage) return
    // The current page passed here equals pagerIndex after the guard.
    val rotated = reviewRotationState.rotateAndAwait(pagerState.currentPage)
    if (rotated) {
        // On success the reload key changes before the crossfade wait, while false completes
        // immediately.
        imageReloadKey.intValue++
        reviewRotationState.awaitCrossfadeComplete()
    }
    completion.complete(rotated)
}
