package io.gallero.sdk.ui_v2.common.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import kotlin.Pair

/**
 * Reading this without a provided GalleroZoomScope throws.
 */
val LocalGalleroZoomElementScope: ProvidableCompositionLocal<GalleroZoomScope> = staticCompositionLocalOf {
    error("No GalleroZoomElementScope provided")
}

@Composable
fun Modifier.sharedZoomImage(pageId: String): Modifier {
    val scope = LocalGalleroZoomElementScope.current

    // Runs on entry and whenever pageId changes: clears stale bounds for pageId, then removes
    // them again on leaving composition, so the map holds only composed elements.
    DisposableEffect(pageId) {
        scope.mapOf.remove(pageId)
        onDispose {
            scope.mapOf.remove(pageId)
        }
    }

    // Rewritten on every global position change, in window coordinates.
    return then(Modifier.onGloballyPositioned { coordinates ->
        val boundsInWindow = coordinates.boundsInWindow()

        scope.mapOf[pageId] = Pair(
            Offset(
                x = boundsInWindow.left,
                y = boundsInWindow.top
            ),
            Size(
                width = boundsInWindow.width,
                height = boundsInWindow.height
            )
        )
    })
}
