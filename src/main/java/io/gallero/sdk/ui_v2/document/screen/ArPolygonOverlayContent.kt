package io.gallero.sdk.ui_v2.document.screen

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.documentscanner.DocumentDetectionResult
import kotlinx.coroutines.flow.SharedFlow

/**
 * A custom composable content class that sets up the AR polygon overlay.
 *
 * @property arPolygonView A composable view that displays the AR overlay polygon flow.
 * @property viewModel The view model that holds the AR overlay flow.
 */
internal class ArPolygonOverlayContent(
  private val arPolygonView: @Composable (SharedFlow<Pair<DocumentDetectionResult, FrameHandler.Frame>>) -> Unit,
  private val viewModel: DocumentScannerViewModelInternal
) {
  /**
   * Renders the AR polygon overlay by invoking [arPolygonView] with the AR overlay flow from [viewModel].
   */
  @Composable
  operator fun invoke() {
    // The flow is passed on without being collected here, so the view decides how and when to
    // collect it within its own composition.
    arPolygonView(viewModel.arOverlayFlow)
  }
}

/**
 * The custom UI's camera overlay: [arPolygonView] over the detection flow of
 * [documentScannerViewModelInternal].
 */
@Composable
internal fun DocumentScannerCustomUIInternalOverlay(
  arPolygonView: @Composable (SharedFlow<Pair<DocumentDetectionResult, FrameHandler.Frame>>) -> Unit,
  documentScannerViewModelInternal: DocumentScannerViewModelInternal
) {
  remember(arPolygonView, documentScannerViewModelInternal) {
    ArPolygonOverlayContent(arPolygonView, documentScannerViewModelInternal)
  }()
}
