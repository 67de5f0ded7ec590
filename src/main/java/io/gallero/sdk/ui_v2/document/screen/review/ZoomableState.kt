package io.gallero.sdk.ui_v2.document.screen.review

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable

@Composable
fun rememberZoomableState(
    minScale: Float = 1f,
    maxScale: Float = Float.MAX_VALUE,
    initialTranslateX: Float = 0f,
    initialTranslateY: Float = 0f,
): ZoomableState {
    // The factory is recreated only when one of these parameters changes.
    val init = remember(minScale, maxScale, initialTranslateX, initialTranslateY) {
        {
            ZoomableState(
                minScale,
                maxScale,
                initialTranslateX,
                initialTranslateY
            )
        }
    }
    // Saved state wins after recreation; init runs only when nothing was saved.
    return rememberSaveable(saver = ZoomableState.saver, init = init)
}
