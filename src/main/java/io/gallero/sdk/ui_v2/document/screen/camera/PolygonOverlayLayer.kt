/*
 * Draws the document polygon overlay while providing the current auto-snapping controller through
 * a composition local. The view model and preview overlay are passed to PolygonOverlay as lambdas,
 * so they are fetched only when PolygonOverlay calls them.
 */
package io.gallero.sdk.ui_v2.document.screen.camera

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import io.gallero.sdk.document.DocumentAutoSnappingController
import io.gallero.sdk.ui_v2.document.components.camera.PolygonOverlayExtension
import io.gallero.sdk.ui_v2.document.components.camera.LocalDocumentAutoSnappingControllerProvider
import io.gallero.sdk.ui_v2.document.configuration.DocumentPolygonConfiguration

 internal class PolygonOverlayLayer(
     private val documentAutosnappingController:
         MutableState<DocumentAutoSnappingController?>,
     private val polygons: DocumentPolygonConfiguration,
     private val viewModel: DocumentCameraViewModel,
     private val previewOverlay: Any,
     private val autoCapture: State<Boolean>,
 ) {
     @Composable
     operator fun invoke() {
         // Reads documentAutosnappingController.value during composition, so a new controller, or
         // null, recomposes this scope and is provided again to the content.
         CompositionLocalProvider(LocalDocumentAutoSnappingControllerProvider provides documentAutosnappingController.value) {
             // previewOverlay is cast to PolygonOverlayExtension only when that lambda runs, and
             // the cast throws ClassCastException if the object is of another type.
             PolygonOverlay(
                 polygons,
                 { viewModel },
                 { previewOverlay as PolygonOverlayExtension },
                 autoCapture,
             )
         }
     }
 }
