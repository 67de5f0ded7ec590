/*
 * Clears pager review rotation state by delegating to its reset.
 */
package io.gallero.sdk.ui_v2.document.screen.review

internal fun resetPagerRotationOnNavigation(
    reviewRotationState: PageReviewRotationState,
) {
    reviewRotationState.reset()
}
