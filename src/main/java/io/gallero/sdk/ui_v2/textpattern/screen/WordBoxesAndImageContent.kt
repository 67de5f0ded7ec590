/*
 * Draws a word-box overlay fed by the view model's scan results and camera frames, then fades a
 * captured bitmap in over it while one is present. The overlay's polygon style comes from a
 * remembered lambda that adjusts the overlay's default style with the configured colors and a 1 dp
 * stroke. A remembered copy of the last non-null bitmap keeps the image drawn while it fades out.
 */
package io.gallero.sdk.ui_v2.textpattern.screen

import android.graphics.Bitmap
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import io.gallero.sdk.ui_v2.textpattern.components.PolygonStyle
import io.gallero.sdk.ui_v2.textpattern.components.GalleroTextPatternWordboxOverlay
import io.gallero.sdk.ui_v2.textpattern.configuration.TextPatternScannerScreenConfiguration
import kotlinx.coroutines.flow.map

@Composable
internal fun WordBoxesAndImageContent(
    config: TextPatternScannerScreenConfiguration,
    viewModel: BaseTextPatternViewModel,
    density: Density,
    bitmap: State<Bitmap?>
) {
    val fillColor = config.wordBoxesFillColor.colorOrPalette()
    val strokeColor = config.wordBoxesLineColor.colorOrPalette()

    // Each scan result is reduced to just its word boxes before it reaches the overlay.
    GalleroTextPatternWordboxOverlay(
        wordBoxesFlow = viewModel.scanningResults.map { it.wordBoxes },
        frameFlow = viewModel.frameFlow,
        drawPolygon = config.shouldShowWordBoxes,
        // Derives the word box style from the overlay's default style
        getPolygonStyle = remember(density, strokeColor, fillColor) {
            { defaultStyle: PolygonStyle ->
                defaultStyle.copy(
                    drawPolygon = config.shouldShowWordBoxes,
                    useFill = true,
                    strokeWidth = with(density) { 1.dp.toPx() },
                    strokeColor = strokeColor,
                    fillColor = fillColor
                )
            }
        }
    )

    // Reading the state here makes this composable recompose whenever the bitmap changes.
    val image = bitmap.value
    // Survives recomposition, so the previous frame is still available after the bitmap state
    // turns null.
    val lastImage = remember { mutableStateOf<Bitmap?>(null) }
    // The identity check writes state only for a new Bitmap instance, and a null never clears the
    // held frame.
    if (image != null && lastImage.value !== image) lastImage.value = image

    // Visibility follows the current bitmap, so a null starts the fade-out.
    AnimatedVisibility(
        visible = image != null,
        modifier = Modifier.fillMaxSize(),
        enter = fadeIn(),
        exit = fadeOut()
    ) {
        // The last non-null frame is drawn, so it stays on screen while the exit animation
        // runs.
        lastImage.value?.asImageBitmap()?.let {
            Image(
                bitmap = it,
                contentDescription = null,
                modifier = Modifier.fillMaxSize()
            )
        }
    }
}
