/*
 * Draws the scanner's recognized word boxes over the camera feed and fades a still frame in on top
 * whenever one is supplied. The class is itself a composable function object, so it can be passed
 * and invoked as content. Word boxes and frames come from the view model, colors and box
 * visibility from the configuration, and the bitmap state decides whether the still frame shows.
 */
package io.gallero.sdk.ui_v2.vin.screen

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
import io.gallero.sdk.ui_v2.vin.components.PolygonStyle
import io.gallero.sdk.ui_v2.vin.components.GalleroVinWordboxOverlay
import io.gallero.sdk.ui_v2.vin.configuration.VinScannerScreenConfiguration
import kotlinx.coroutines.flow.map

/**
 * Only the bitmap state is read for its current value, so a change to it is what triggers
 * recomposition here.
 */
internal class VinScannerViewInternalBody(
    private val config: VinScannerScreenConfiguration,
    private val viewModel: BaseVinViewModel,
    private val density: Density,
    private val bitmap: State<Bitmap?>,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {

        // Both colors also serve as remember keys below, so a change to either rebuilds the style
        // lambda.
        val fillColor = config.wordBoxesFillColor.colorOrPalette()
        val strokeColor = config.wordBoxesLineColor.colorOrPalette()

        // Each scanning result is reduced to its word boxes; the map call builds a fresh flow on
        // every recomposition.
        GalleroVinWordboxOverlay(
            wordBoxesFlow = viewModel.scanningResults.map { it.textResult.wordBoxes },
            frameFlow = viewModel.frameFlow,
            drawPolygon = config.shouldShowWordBoxes,
            // The style lambda is kept across recompositions until density or colors change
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

        // Animated visibility is used to show the bitmap frame
        val image = bitmap.value
        // Holds the most recent non-null bitmap across recompositions.
        val lastImage = remember { mutableStateOf<Bitmap?>(null) }
        // A null image leaves this untouched, so for A then null the overlay hides but still fades
        // out showing A.
        if (image != null && lastImage.value !== image) lastImage.value = image
        AnimatedVisibility(
            visible = image != null,
            modifier = Modifier.fillMaxSize(),
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            // The last non-null frame is drawn, so it stays on screen while the exit animation
            // runs.
            lastImage.value?.asImageBitmap()?.let {
                // A null content description marks the frame as decorative for accessibility
                // services.
                Image(
                    bitmap = it,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize()
                )
            }
        }
    }
}
