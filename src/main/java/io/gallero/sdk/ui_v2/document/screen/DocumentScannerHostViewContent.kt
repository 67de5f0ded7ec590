/*
 * Shows the document camera screen inside the scanner host. It gets the camera view model from the
 * current store owner through the injected factory, passing the back-stack entry's arguments or an
 * empty bundle. System back reaches the host view model through a launched coroutine, while the
 * on-screen back button calls goBack directly.
 */
package io.gallero.sdk.ui_v2.document.screen

import android.os.Bundle
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import io.gallero.sdk.ui_v2.common.viewmodel.LocalViewModelInjector
import io.gallero.sdk.ui_v2.document.screen.camera.DocumentCameraScreenView
import io.gallero.sdk.ui_v2.document.screen.camera.DocumentCameraViewModel
import kotlinx.coroutines.CoroutineScope

// Content of the camera route inside the document scanner navigation host.
@Composable
internal fun AnimatedContentScope.DocumentScannerHostViewContent(
    enableBackNavigation: Boolean,
    scope: CoroutineScope,
    hostViewModel: DocumentScannerHostViewModel
) {
    // Active only while enableBackNavigation is true; when false, system back goes to other
    // handlers.
    BackHandler(enableBackNavigation, onBack = DocumentScannerGoBackAction(scope, hostViewModel))
    val viewModelStoreOwner = checkNotNull(LocalViewModelStoreOwner.current) {
        "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
    }
    // Navigation entries pass their arguments on to the view model factory.
    val arguments = (viewModelStoreOwner as? NavBackStackEntry)?.arguments ?: Bundle()
    // Scoped to this owner, so recomposition returns the same instance for as long as the owner
    // lives.
    val cameraViewModel: DocumentCameraViewModel = viewModel(
        viewModelStoreOwner = viewModelStoreOwner,
        factory = LocalViewModelInjector.current.getFactory(arguments)
    )
    // The remembered lambdas keep the same identity across recompositions until their key object
    // changes.
    DocumentCameraScreenView(
        modifier = Modifier.fillMaxSize(),
        viewModelProvider = remember(cameraViewModel) { { cameraViewModel } },
        onBackClicked = remember(hostViewModel) { { hostViewModel.goBack() } }
    )
}
