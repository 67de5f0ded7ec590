/*
 * Renders the body of the document camera screen as a composable lambda that takes PaddingValues.
 * A BoxWithConstraints clipped to its bounds and filling the height holds CameraBoxContent. The
 * system bar styling is taken from viewModel.appearance. The configuration, the view model and
 * every State holder are handed on unchanged, so the values behind them are read inside
 * CameraBoxContent rather than here.
 */
package io.gallero.sdk.ui_v2.document.screen.camera

import android.net.Uri
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.unit.Density
import io.gallero.sdk.document.DocumentAutoSnappingController
import io.gallero.sdk.ui_v2.common.NavigationBarMode
import io.gallero.sdk.ui_v2.common.StatusBarMode
import io.gallero.sdk.ui_v2.common.components.galleroSystemBar
import io.gallero.sdk.ui_v2.document.configuration.CameraScreenConfiguration

 /**
  * The constructor holds State and MutableState objects, not plain values, so the same instance
  * can serve later recompositions while the screen's flags, counts and the controller keep
  * changing.
  */
 internal class CameraScreenContent(
     private val viewModel: DocumentCameraViewModel,
     private val config: CameraScreenConfiguration,
     private val backgroundColor: Long,
     private val previewMode: Boolean,
     private val autoCapture: State<Boolean>,
     private val currentStep: State<ScanningState>,
     private val density: Density,
     private val flashEnabled: State<Boolean>,
     private val flashButtonEnabled: State<Boolean>,
     private val showProgress: State<Boolean>,
     private val pagesCount: State<Int>,
     private val lastPreviewUri: State<Uri?>,
     private val showPagesCounter: State<Boolean>,
     private val documentAutosnappingController:
         MutableState<DocumentAutoSnappingController?>,
     private val previewOverlay: Any,
 ) : @Composable (PaddingValues) -> Unit {
     @Composable
     override fun invoke(it: PaddingValues) {
         // Each bar mode gives two flags: DARK turns on the dark theme, and any mode except HIDDEN
         // applies the bar color. For example, a statusBarMode of HIDDEN gives
         // isDarkStatusBarTheme false and applyStatusBarColor false.
         BoxWithConstraints(
             modifier = Modifier
                 .clipToBounds()
                 .fillMaxHeight()
                 .galleroSystemBar(
                     isDarkStatusBarTheme = viewModel.appearance.statusBarMode == StatusBarMode.DARK,
                     isDarkNavigationBarTheme = viewModel.appearance.navigationBarMode == NavigationBarMode.DARK,
                     applyNavigationBarColor = viewModel.appearance.navigationBarMode != NavigationBarMode.HIDDEN,
                     applyStatusBarColor = viewModel.appearance.statusBarMode != StatusBarMode.HIDDEN
                 )
         ) {
             // Runs inside the BoxWithConstraints scope, so CameraBoxContent is laid out within
             // the clipped, full-height box.
             CameraBoxContent(
                 config = config,
                 viewModel = viewModel,
                 backgroundColor = backgroundColor,
                 previewMode = previewMode,
                 autoCapture = autoCapture,
                 currentStep = currentStep,
                 density = density,
                 flashEnabled = flashEnabled,
                 flashButtonEnabled = flashButtonEnabled,
                 showProgress = showProgress,
                 pagesCount = pagesCount,
                 lastPreviewUri = lastPreviewUri,
                 showPagesCounter = showPagesCounter,
                 documentAutosnappingController = documentAutosnappingController,
                 previewOverlay = previewOverlay
             )
         }
     }
 }
