package io.gallero.sdk.ui_v2.document.screen.review

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Only double taps emit an action; single taps and long presses produce no UI action.
 */
internal class PageZoomDoubleTapHandler(
    private val onUiAction: (ReviewUiAction) -> Unit,
) {

    // A double tap on the page toggles the zoomed page view.
    suspend fun PointerInputScope.handle() =
        detectTapGestures(onDoubleTap = { onUiAction(ReviewUiAction.PageZoomClick) })
}
