/*
 * Passes every review UI action straight to the view model's onUiAction.
 */
package io.gallero.sdk.ui_v2.document.screen.review

private class ReviewUiActionForwarder(private val viewModel: ReviewViewModel): (ReviewUiAction) -> Unit {
    override fun invoke(action: ReviewUiAction) {
        viewModel.onUiAction(action)
    }
}
